/*
 * Works out the start and end instants of the current week, month, quarter or year for a report
 * page. onCreate builds the bill store helper, reads the enum name from the "report_type" argument
 * and fills startDate and endDate from currentPeriod, so subclasses can rely on the period only
 * from onCreate on. currentPeriod depends on nothing but the clock: it truncates now to midnight,
 * moves back to the period's first day, then derives the end by adding one period to a copy and
 * stepping back one millisecond.
 */
package com.valrenia.capybaraledger.ui.report

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.valrenia.capybaraledger.data.db.BillDbHelper
import java.util.Calendar

/**
 * 报表页面基类：根据参数 "report_type" 算出本周、本月、本季度或本年度的起止时间。
 * startDate is 00:00:00.000 of the period's first day and endDate 23:59:59.999 of its last day.
 */
abstract class BaseReportFragment : Fragment() {

    /**
     * Set in onCreate; reading this or the three fields below before then throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var billDbHelper: BillDbHelper
    protected lateinit var reportType: ReportTypeActivity.ReportType
    protected lateinit var startDate: Calendar
    protected lateinit var endDate: Calendar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        billDbHelper = BillDbHelper(requireContext())
        // requireArguments throws when the fragment has no arguments, !! throws when the key is
        // missing, and valueOf throws IllegalArgumentException for a name that is no constant of
        // the enum.
        reportType = ReportTypeActivity.ReportType.valueOf(requireArguments().getString("report_type")!!)
        currentPeriod(reportType).let { (start, end) ->
            startDate = start
            endDate = end
        }
    }

    /**
     * 按 startDate、endDate 重新加载页面数据
     */
    abstract fun loadData()

    companion object {
        /**
         * 当前周期（本周、本月、本季度或本年度）的起止时间，也用于预算页面。
         * The start is 00:00:00.000 of the period's first day and the end 23:59:59.999 of its last.
         */
        fun currentPeriod(reportType: ReportTypeActivity.ReportType): Pair<Calendar, Calendar> {
            // Calendar.getInstance uses the default time zone and locale, so both the period
            // bounds and the first day of the week follow the device settings.
            val start = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }

            // 移到周期的第一天，并给出周期的长度
            val (field, amount) = when (reportType) {
                // Setting DAY_OF_WEEK moves the date within the current week, so with Sunday as
                // first day a Wednesday goes back to the preceding Sunday, and the end is six days
                // later at 23:59:59.999.
                ReportTypeActivity.ReportType.WEEKLY -> {
                    // The week starts on the locale's first day of the week.
                    start.set(Calendar.DAY_OF_WEEK, start.firstDayOfWeek)
                    Calendar.WEEK_OF_YEAR to 1
                }
                ReportTypeActivity.ReportType.MONTHLY -> {
                    start.set(Calendar.DAY_OF_MONTH, 1)
                    Calendar.MONTH to 1
                }
                // Integer division rounds down to the quarter's first month: August is index 7,
                // and 7 / 3 * 3 = 6, which is July, so the period runs 1 July to 30 September.
                ReportTypeActivity.ReportType.QUARTERLY -> {
                    // 季度首月：0、3、6、9
                    val firstMonth = start.get(Calendar.MONTH) / 3 * 3
                    start.set(Calendar.DAY_OF_MONTH, 1)
                    start.set(Calendar.MONTH, firstMonth)
                    Calendar.MONTH to 3
                }
                ReportTypeActivity.ReportType.YEARLY -> {
                    start.set(Calendar.DAY_OF_YEAR, 1)
                    Calendar.YEAR to 1
                }
            }

            // 下一周期开始前的最后一毫秒，即最后一天 23:59:59.999
            val end = (start.clone() as Calendar).apply {
                // The add runs on a clone so start stays put. For MONTHLY on 17 May, start is 1
                // May 00:00, adding a month gives 1 June 00:00, and the millisecond below turns
                // that into 31 May 23:59:59.999.
                add(field, amount)
                add(Calendar.MILLISECOND, -1)
            }
            return start to end
        }
    }
}
