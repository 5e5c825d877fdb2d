/*
 * Lets grid items be dragged in any direction and reorders the adapter's list to match, submitting
 * a moved copy at each step. The new order is not stored anywhere else, and swiping is turned off.
 */
package com.valrenia.capybaraledger.ui.category

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * 分类网格的拖动回调：拖动只在列表中调整位置（不保存），不支持滑动
 */
class CategoryTouchCallback(
    private val adapter: CategoryAdapter
) : ItemTouchHelper.Callback() {

    override fun getMovementFlags(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder
    ): Int {
        val dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN or
            ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
        return makeMovementFlags(dragFlags, 0)
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        // currentList is read-only, so a moved copy is submitted
        val list = adapter.currentList.toMutableList()
        // Moving from 1 to 3 in [A, B, C, D] removes B, giving [A, C, D], then inserts it at 3,
        // giving [A, C, D, B].
        list.add(target.adapterPosition, list.removeAt(viewHolder.adapterPosition))
        adapter.submitList(list)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // 不处理滑动事件
    }
}
