/*
 * Shows one type's categories from the database in a four-column grid. Tapping one highlights it,
 * hands it to the listener set by the caller and closes the dialog. The type travels in the
 * arguments, while the listener lives only in a field.
 */
package com.valrenia.capybaraledger.ui.category

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valrenia.capybaraledger.R
import com.valrenia.capybaraledger.adapter.CategoryAdapter
import com.valrenia.capybaraledger.data.db.CategoryDbHelper
import com.valrenia.capybaraledger.data.model.Category

/**
 * 分类选择对话框：显示某一类型（0 支出，1 收入）的分类，点击后回调并关闭
 */
class CategorySelectDialog : DialogFragment() {

    /**
     * When null, a tap only dismisses the dialog.
     */
    private var onCategorySelectedListener: ((Category) -> Unit)? = null

    companion object {
        fun newInstance(type: Int): CategorySelectDialog {
            return CategorySelectDialog().apply {
                arguments = Bundle().apply {
                    putInt("type", type)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_category_select, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // requireArguments throws unless arguments were set, as newInstance does. A type of 1 asks
        // for income categories; any other value asks for expense categories.
        val type = requireArguments().getInt("type")
        val rvCategories = view.findViewById<RecyclerView>(R.id.rv_categories)
        rvCategories.layoutManager = GridLayoutManager(rvCategories.context, 4)
        rvCategories.adapter = CategoryAdapter(
            CategoryDbHelper(requireContext()).getCategories(type == 1),
            onCategorySelected = { category ->
                onCategorySelectedListener?.invoke(category)
                dismiss()
            }
        )
    }

    /**
     * Must be called on the instance before the user taps, since the grid reads the field at tap
     * time.
     */
    fun setOnCategorySelectedListener(listener: (Category) -> Unit) {
        onCategorySelectedListener = listener
    }
}
