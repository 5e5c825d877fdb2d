/*
 * Supplies the two statistics pages to a ViewPager2, creating a new fragment for position 0 or 1
 * and throwing for any other position.
 */
package com.valrenia.capybaraledger.ui.statistics

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * 统计页的两个子页面：0 趋势，1 排行，与模式按钮的顺序一致。
 */
class StatisticsPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {

    /**
     * Has to equal the number of branches in createFragment, because the pager asks only for
     * positions below this count.
     */
    override fun getItemCount(): Int = 2

    override fun createFragment(position: Int): Fragment {
        return when (position) {
            0 -> StatisticsTrendFragment()
            1 -> StatisticsRankFragment()
            else -> throw IllegalArgumentException("Invalid position $position")
        }
    }
}
