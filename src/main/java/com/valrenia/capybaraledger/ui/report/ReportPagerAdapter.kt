/*
 * Supplies four report pages to a ViewPager2, each built with the same report type: positions 0 to
 * 3 give overview, trend, category and summary.
 */
package com.valrenia.capybaraledger.ui.report

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class ReportPagerAdapter(
    activity: FragmentActivity,
    private val reportType: ReportTypeActivity.ReportType
) : FragmentStateAdapter(activity) {

    /**
     * Must equal the number of when branches below; any position outside 0..3 reaching
     * createFragment throws IllegalArgumentException.
     */
    override fun getItemCount(): Int = 4

    override fun createFragment(position: Int): Fragment {
        return when (position) {
            0 -> ReportOverviewFragment.newInstance(reportType)
            1 -> ReportTrendFragment.newInstance(reportType)
            2 -> ReportCategoryFragment.newInstance(reportType)
            3 -> ReportSummaryFragment.newInstance(reportType)
            else -> throw IllegalArgumentException("Invalid position $position")
        }
    }
}
