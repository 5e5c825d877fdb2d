/*
 * Shows one page of categories, either expense or income, in a four-column grid. newInstance
 * stores the flag in the arguments, onCreate reads it back, and onViewCreated builds the adapter
 * and loads the categories from the database. A tap opens the hosting activity's edit dialog. A
 * long press asks for confirmation, then deletes the category and reloads the list. refresh lets
 * the activity reload the page after a dialog has saved.
 */
package com.valrenia.capybaraledger.ui.category

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.valrenia.capybaraledger.R
import com.valrenia.capybaraledger.data.db.CategoryDbHelper
import com.valrenia.capybaraledger.data.model.Category

/**
 * 分类列表Fragment
 * 用于展示支出或收入分类
 */
class CategoryListFragment : Fragment() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: CategoryAdapter
    private var isIncome: Boolean = false
    /**
     * lazy defers requireContext until first use, which is in onViewCreated, after the fragment is
     * attached.
     */
    private val categoryDbHelper by lazy { CategoryDbHelper(requireContext()) }

    companion object {
        /**
         * The flag goes into arguments rather than a constructor parameter, because the framework
         * recreates fragments with the no-argument constructor and restores their arguments.
         */
        fun newInstance(isIncome: Boolean): CategoryListFragment {
            return CategoryListFragment().apply {
                arguments = Bundle().apply {
                    putBoolean("is_income", isIncome)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments fall back to the expense list.
        isIncome = arguments?.getBoolean("is_income") ?: false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_category_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView = view.findViewById(R.id.recycler_view)
        setupRecyclerView()

        loadCategories()
    }

    private fun setupRecyclerView() {
        // Tapping only works when the host is CategoryManageActivity; under any other host the
        // safe cast yields null and the tap does nothing.
        adapter = CategoryAdapter(
            onItemClick = { category ->
                // 点击编辑
                (activity as? CategoryManageActivity)?.showCategoryEditDialog(category)
            },
            onItemDelete = { category ->
                // 长按删除
                deleteCategory(category)
            }
        )

        // Four columns per row.
        recyclerView.layoutManager = GridLayoutManager(recyclerView.context, 4)
        recyclerView.adapter = adapter

        // 添加触摸回调
        val itemTouchHelper = ItemTouchHelper(CategoryTouchCallback(adapter))
        itemTouchHelper.attachToRecyclerView(recyclerView)
    }

    private fun loadCategories() {
        // The query runs synchronously on the calling thread, which here is the main thread.
        val categories = categoryDbHelper.getCategories(isIncome)

        adapter.submitList(categories)
    }

    private fun deleteCategory(category: Category) {
        // Confirming deletes the category and reloads the list; the null listener on cancel just
        // dismisses the dialog.
        androidx.appcompat.app.AlertDialog.Builder(requireContext())
            .setTitle(R.string.category_delete_title)
            .setMessage(getString(R.string.category_delete_message, category.name))
            .setPositiveButton(R.string.dialog_confirm) { _, _ ->
                // 确认后删除并重新加载列表
                categoryDbHelper.deleteCategory(category.id)
                // Reloading from the database, rather than dropping the item locally, keeps the
                // list matching what was actually deleted.
                loadCategories()
            }
            .setNegativeButton(R.string.dialog_cancel, null)
            .show()
    }

    /**
     * Called by CategoryManageActivity.refreshCurrentList after the edit dialog saves.
     */
    fun refresh() {
        loadCategories()
    }
}
