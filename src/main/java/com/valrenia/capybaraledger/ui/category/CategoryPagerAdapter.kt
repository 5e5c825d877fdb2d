/*
 * Supplies exactly two pages, building the income category list for position 1 and the expense
 * list for position 0.
 */
package com.valrenia.capybaraledger.ui.category

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * 分类管理页的两页：0 为支出，1 为收入
 */
class CategoryPagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {

    override fun getItemCount(): Int = 2

    override fun createFragment(position: Int): Fragment {
        return CategoryListFragment.newInstance(position == 1)
    }
}
