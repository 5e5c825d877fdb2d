/*
 * Hosts the expense page at position 0 and the income page at position 1 in a ViewPager2, with two
 * tab labels and an add button. Tapping a label changes the page. The page-change callback updates
 * the label selection, so swipes and taps both go through updateTabSelection. The current page
 * decides whether a new category is income. After a save, the dialog calls refreshCurrentList,
 * which reloads only the visible page's fragment.
 */
package com.valrenia.capybaraledger.ui.category

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.valrenia.capybaraledger.R
import com.valrenia.capybaraledger.data.model.Category

/**
 * 分类管理Activity
 * 显示支出和收入两个Tab，包含RecyclerView列表和添加按钮
 */
class CategoryManageActivity : AppCompatActivity() {

    private lateinit var viewPager: ViewPager2
    private lateinit var tvExpense: TextView
    private lateinit var tvIncome: TextView
    private lateinit var fabAdd: FloatingActionButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category_manage)

        initViews()
        setupViewPager()
        setupClickListeners()
        // Marks the expense label selected for the first page shown.
        updateTabSelection(0)
    }

    private fun initViews() {
        viewPager = findViewById(R.id.view_pager)
        tvExpense = findViewById(R.id.tv_expense)
        tvIncome = findViewById(R.id.tv_income)
        fabAdd = findViewById(R.id.fab_add)

        // 返回按钮
        findViewById<View>(R.id.btn_back).setOnClickListener {
            finish()
        }
    }

    private fun setupViewPager() {
        val adapter = CategoryPagerAdapter(this)
        viewPager.adapter = adapter

        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                updateTabSelection(position)
            }
        })
    }

    private fun setupClickListeners() {
        tvExpense.setOnClickListener {
            // Setting currentItem fires onPageSelected when the page changes, which updates the
            // labels, so no direct update is needed here.
            viewPager.currentItem = 0
        }

        tvIncome.setOnClickListener {
            viewPager.currentItem = 1
        }

        fabAdd.setOnClickListener {
            // With no argument the dialog opens in add mode.
            showCategoryEditDialog()
        }
    }

    private fun updateTabSelection(position: Int) {
        // Exactly one label is selected for position 0 or 1.
        tvExpense.isSelected = position == 0
        tvIncome.isSelected = position == 1
    }

    fun showCategoryEditDialog(category: Category? = null) {
        // The flag is passed for edits too, but the dialog only uses it when creating a category.
        val isIncome = viewPager.currentItem == 1
        CategoryEditDialog(this, category, isIncome).show()
    }

    /**
     * 刷新当前显示的分类列表
     * 用于在编辑后更新UI
     */
    fun refreshCurrentList() {
        // Returns without refreshing if the pager has no CategoryPagerAdapter.
        val adapter = viewPager.adapter as? CategoryPagerAdapter ?: return
        val currentPosition = viewPager.currentItem

        // 通过Fragment Manager查找当前的Fragment并刷新
        supportFragmentManager.findFragmentByTag("f$currentPosition")?.let {
            // The type check guards against a fragment under that tag that is not a category list.
            if (it is CategoryListFragment) {
                it.refresh()
            }
        }
    }
}
