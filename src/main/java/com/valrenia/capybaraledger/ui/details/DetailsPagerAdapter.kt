package com.valrenia.capybaraledger.ui.details

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * 明细页的两个子页面：0 列表，1 日历。
 * Pages are children of the given fragment, so DetailsFragment finds them in its
 * childFragmentManager.
 */
class DetailsPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {

    override fun getItemCount(): Int = 2

    override fun createFragment(position: Int): Fragment {
        return when (position) {
            0 -> DetailsListFragment()
            1 -> DetailsCalendarFragment()
            else -> throw IllegalArgumentException("Invalid position $position")
        }
    }
}
