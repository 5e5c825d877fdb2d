/*
 * Adds a category when category is null and edits it otherwise; isIncome only affects new ones.
 * onCreate sets the layout, creates the database helper, then finds the views and fills them.
 * Confirm validates both fields, writes to the database, asks the hosting CategoryManageActivity
 * to reload its visible page, and closes the dialog only when that succeeds.
 */
package com.valrenia.capybaraledger.ui.category

import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import com.valrenia.capybaraledger.R
import com.valrenia.capybaraledger.data.db.CategoryDbHelper
import com.valrenia.capybaraledger.data.model.Category

/**
 * 分类编辑对话框
 */
class CategoryEditDialog(
    context: Context,
    private val category: Category? = null, // null表示新增
    private val isIncome: Boolean = false
) : Dialog(context) {

    private lateinit var etName: EditText
    private lateinit var etIcon: EditText
    private lateinit var btnConfirm: TextView
    private lateinit var btnCancel: TextView
    private lateinit var categoryDbHelper: CategoryDbHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_category_edit)

        // The helper exists only after onCreate, so saveCategory relies on the dialog having been
        // shown.
        categoryDbHelper = CategoryDbHelper(context)

        // initViews must run before setupData, because setupData writes to the EditText fields
        // that initViews assigns.
        initViews()
        setupData()
    }

    private fun initViews() {
        etName = findViewById(R.id.et_name)
        etIcon = findViewById(R.id.et_icon)
        btnConfirm = findViewById(R.id.btn_confirm)
        btnCancel = findViewById(R.id.btn_cancel)

        btnConfirm.setOnClickListener {
            // On a validation failure saveCategory returns false and the dialog stays open with
            // the error showing.
            if (saveCategory()) {
                dismiss()
            }
        }

        btnCancel.setOnClickListener {
            dismiss()
        }
    }

    private fun setupData() {
        // In add mode the fields keep the empty text from the layout.
        if (category != null) {
            // 编辑模式
            etName.setText(category.name)
            etIcon.setText(category.icon)
        }
    }

    private fun saveCategory(): Boolean {
        // Trimming makes input of only spaces count as empty.
        val name = etName.text.toString().trim()
        val icon = etIcon.text.toString().trim()

        // 验证数据
        if (name.isEmpty()) {
            etName.error = context.getString(R.string.category_name_empty)
            // The name is checked first, so if both fields are empty only the name error is shown.
            return false
        }

        if (icon.isEmpty()) {
            etIcon.error = context.getString(R.string.category_icon_empty)
            return false
        }

        // 创建或更新分类
        val newCategory = if (category != null) {
            // 编辑模式
            category.copy(
                name = name,
                icon = icon
            )
        } else {
            // 新增模式
            Category(
                name = name,
                icon = icon,
                type = if (isIncome) 1 else 0,
                sort = categoryDbHelper.getNextSort(isIncome)
            )
        }

        // 保存到数据库
        if (category != null) {
            // 更新现有分类
            categoryDbHelper.updateCategory(newCategory)
        } else {
            // 新增分类
            categoryDbHelper.insertCategory(newCategory)
        }

        // 刷新当前页面的分类列表（Dialog 的 context 是包着 Activity 的 ContextThemeWrapper）
        ((context as? ContextWrapper)?.baseContext as? CategoryManageActivity)?.refreshCurrentList()

        // Reached only after both fields are non-empty and the write has run. An edit copies the
        // original, so its id, type and sort are kept. A new category gets type 1 for income or 0
        // for expense, and a sort value from getNextSort.
        return true
    }
}
