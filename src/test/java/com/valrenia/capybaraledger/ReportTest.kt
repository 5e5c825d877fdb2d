/*
 * Robolectric tests for the report screens. Each test stores bills through BillDbHelper in one
 * default ledger. It then opens a report the way a user does: it clicks a card on
 * ReportTypeActivity and builds ReportActivity from the intent that click started. show() moves
 * the ViewPager2 to a page and idles the looper, so the page's fragment is created before
 * page<T>() reads its view. Bills must therefore be saved before report() is called. The exception
 * is the editor test, which checks that open pages reload by themselves after a save.
 */
package com.valrenia.capybaraledger

import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.valrenia.capybaraledger.data.db.BillDbHelper
import com.valrenia.capybaraledger.data.db.LedgerDbHelper
import com.valrenia.capybaraledger.data.model.Bill
import com.valrenia.capybaraledger.data.model.Ledger
import com.valrenia.capybaraledger.ui.bill.BillEditActivity
import com.valrenia.capybaraledger.ui.report.BaseReportFragment
import com.valrenia.capybaraledger.ui.report.ReportActivity
import com.valrenia.capybaraledger.ui.report.ReportCategoryFragment
import com.valrenia.capybaraledger.ui.report.ReportOverviewFragment
import com.valrenia.capybaraledger.ui.report.ReportSummaryFragment
import com.valrenia.capybaraledger.ui.report.ReportTrendFragment
import com.valrenia.capybaraledger.ui.report.ReportTypeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class ReportTest {

    /**
     * A getter, not a stored value, so every use builds a new helper on the application context.
     */
    private val bills get() = BillDbHelper(appContext())

    /**
     * Created on first use only. JUnit makes a new instance of the class for each test, so each
     * test that touches it creates the ledger once and gets back the id that bill() stores.
     */
    private val ledger by lazy { LedgerDbHelper(appContext()).createLedger(Ledger(name = "默认", isDefault = true)) }

    /**
     * Calendar.set changes the object it is called on. Cloning first keeps the receiver, such as
     * today or monthStart, unchanged for the dates derived from it later.
     */
    private fun Calendar.at(field: Int, value: Int) = (clone() as Calendar).apply { set(field, value) }

    /**
     * Returns the created bill's id, which the period test uses to delete its bills. Type 0 is
     * counted as expense and type 1 as income by the assertions below.
     */
    private fun bill(amount: Double, type: Int, date: String, category: String = "餐饮") =
        bills.createBill(Bill(ledgerId = ledger, category = category, amount = amount, type = type, date = date, time = "12:00"))

    /** Clicks [card] on the report type screen and opens the report it starts. */
    private fun report(card: Int): ReportActivity {
        // The type screen is built first, so the report receives exactly the intent, extras
        // included, that the card click produces.
        val types = Robolectric.buildActivity(ReportTypeActivity::class.java).setup().get()
        types.findViewById<View>(card).performClick()
        val intent = shadowOf(types).nextStartedActivity
        // Idles once more after setup so the first page has loaded its data before any assertion
        // reads it.
        return Robolectric.buildActivity(ReportActivity::class.java, intent).setup().get().also { idle() }
    }

    private fun ReportActivity.show(page: Int) {
        findViewById<ViewPager2>(R.id.view_pager).currentItem = page
        idle()
    }

    /** The view of the report page [T]; pages kept beside the shown one are not in the window. */
    private inline fun <reified T : Fragment> ReportActivity.page(): View =
        supportFragmentManager.fragments.filterIsInstance<T>().single().requireView()

    /**
     * The order is expense, income, balance, and tests compare against lists in that order.
     */
    private fun ReportActivity.overview() =
        page<ReportOverviewFragment>().run { listOf(R.id.tv_expense, R.id.tv_income, R.id.tv_balance).map { text(it) } }

    private fun ReportActivity.trend() = page<ReportTrendFragment>()

    private fun ReportActivity.summary() = page<ReportSummaryFragment>()

    /**
     * Each pie is expected to hold one data set; single() fails the test if there are none or
     * several.
     */
    private fun ReportActivity.slices(chart: Int) =
        page<ReportCategoryFragment>().findViewById<PieChart>(chart).data.dataSets.single().entries.map { it.label to it.value }

    @Test
    fun typeCardsOpenTheReportOfTheirType() {
        // Each card is paired with the report_type extra its click must put on the started intent.
        val cards = listOf(R.id.card_weekly to "WEEKLY", R.id.card_monthly to "MONTHLY",
            R.id.card_quarterly to "QUARTERLY", R.id.card_yearly to "YEARLY")
        val titles = cards.map { (card, type) ->
            val report = report(card)
            assertEquals(type, report.intent.getStringExtra("report_type"))
            report.findViewById<TextView>(R.id.tv_title).text.toString()
        }
        assertEquals(listOf("本周报表", "本月报表", "本季度报表", "本年度报表"), titles)
    }

    @Test
    fun eachPeriodCountsBillsFromItsFirstToItsLastDay() {
        val today = Calendar.getInstance()
        // Steps back to the first day of the current week in the device locale. For example, with
        // Monday as first day (2) and today Sunday (1), it steps back (1 - 2 + 7) % 7 = 6 days;
        // with Sunday first (1) and today Wednesday (4), it steps back 3 days.
        val weekStart = today.plus(Calendar.DAY_OF_MONTH, -((today[Calendar.DAY_OF_WEEK] - today.firstDayOfWeek + 7) % 7))
        val monthStart = today.at(Calendar.DAY_OF_MONTH, 1)
        // Integer division rounds the month down to the first month of its quarter: May (index 4)
        // gives 4 / 3 * 3 = 3, which is April. The day stays 1 because monthStart is the base.
        val quarterStart = monthStart.at(Calendar.MONTH, today[Calendar.MONTH] / 3 * 3)
        val yearStart = today.at(Calendar.DAY_OF_YEAR, 1)
        val periods = listOf(
            Triple(R.id.card_weekly, weekStart, weekStart.plus(Calendar.DAY_OF_MONTH, 6)),
            Triple(R.id.card_monthly, monthStart, monthStart.plus(Calendar.MONTH, 1).plus(Calendar.DAY_OF_MONTH, -1)),
            Triple(R.id.card_quarterly, quarterStart, quarterStart.plus(Calendar.MONTH, 3).plus(Calendar.DAY_OF_MONTH, -1)),
            Triple(R.id.card_yearly, yearStart, yearStart.plus(Calendar.YEAR, 1).plus(Calendar.DAY_OF_MONTH, -1)))
        val label = SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault())

        for ((card, start, end) in periods) {
            // One bill on each bound and one just outside each. Only 1 + 2 fall inside, so "3.00"
            // shows that both bounds are inclusive and that the 10 and 20 are left out.
            val ids = listOf(bill(1.0, 0, start.day()), bill(2.0, 0, end.day()),
                bill(10.0, 0, start.plus(Calendar.DAY_OF_MONTH, -1).day()), bill(20.0, 0, end.plus(Calendar.DAY_OF_MONTH, 1).day()))
            val report = report(card)
            val type = report.intent.getStringExtra("report_type")
            val overview = report.page<ReportOverviewFragment>()
            // The report type is used as the assertion message, so a failure names the period that
            // broke.
            assertEquals(type, "${label.format(start.time)} - ${label.format(end.time)}", overview.text(R.id.tv_date_range))
            assertEquals(type, "3.00", overview.text(R.id.tv_expense))
            // The periods overlap, for example a week lies inside its month. Deleting keeps one
            // period's bills out of the next one's total.
            ids.forEach { bills.deleteBill(it) }
        }
    }

    @Test
    fun monthlyReportShowsOverviewTrendCategoriesAndSummary() {
        val first = Calendar.getInstance().at(Calendar.DAY_OF_MONTH, 1)
        val last = first.plus(Calendar.MONTH, 1).plus(Calendar.DAY_OF_MONTH, -1)
        bill(30.0, 0, first.day(), "餐饮")
        bill(20.0, 0, first.day(), "交通")
        bill(100.0, 1, last.day(), "工资")
        val report = report(R.id.card_monthly)
        // Expense 30 + 20 = 50, income 100, balance 100 - 50 = 50.
        assertEquals(listOf("50.00", "100.00", "50.00"), report.overview())

        report.show(1)
        val line = report.trend().findViewById<LineChart>(R.id.line_chart)
        // Only the two dates that have bills appear, and each point is that day's income minus its
        // expense: -50 on the first and +100 on the last.
        assertEquals(listOf(-50f, 100f), line.data.dataSets.single().entries.map { it.y })
        val mmdd = SimpleDateFormat("MM-dd", Locale.getDefault())
        assertEquals(listOf(mmdd.format(first.time), mmdd.format(last.time)),
            (line.xAxis.valueFormatter as IndexAxisValueFormatter).values)
        // The daily average is 50 / 2 = 25.00. That divides by the two plotted days, not by the
        // length of the month.
        assertEquals("在本月内，您的收支趋势呈上升趋势。\n平均每日收支：25.00元\n总收支：50.00元",
            report.trend().text(R.id.tv_trend_analysis))

        report.show(2)
        assertEquals(listOf("餐饮" to 30f, "交通" to 20f), report.slices(R.id.pie_chart_expense))
        assertEquals(listOf("工资" to 100f), report.slices(R.id.pie_chart_income))

        report.show(3)
        val summary = report.summary().text(R.id.tv_summary)
        assertTrue(summary, summary.startsWith("本月收支总结："))
        assertTrue(summary, "总收入：100.00元" in summary && "总支出：50.00元" in summary && "结余：50.00元" in summary)
        // 60.0% is 30 / 50 of total expense.
        assertTrue(summary, "支出最多的分类是：餐饮" in summary && "金额：30.00元" in summary && "占总支出的60.0%" in summary)
        assertTrue(report.summary().text(R.id.tv_suggestions).startsWith("您的财务状况良好"))
    }

    @Test
    fun trendAcrossNewYearKeepsTheDaysInDateOrder() {
        // Fixed to 31 December of the current year, so the second bill falls on 1 January of the
        // next year whatever today is.
        val newYearsEve = Calendar.getInstance().at(Calendar.MONTH, Calendar.DECEMBER).at(Calendar.DAY_OF_MONTH, 31)
        bill(10.0, 0, newYearsEve.day())
        bill(50.0, 1, newYearsEve.plus(Calendar.DAY_OF_MONTH, 1).day())
        val report = report(R.id.card_weekly)
        report.show(1)
        val trend = report.supportFragmentManager.fragments.filterIsInstance<ReportTrendFragment>().single()
        // Writes the private range fields of BaseReportFragment to 28 December through 3 January,
        // so the weekly trend spans the year change no matter what date the test runs on.
        for ((field, day) in listOf("startDate" to newYearsEve.plus(Calendar.DAY_OF_MONTH, -3), "endDate" to newYearsEve.plus(Calendar.DAY_OF_MONTH, 3))) {
            BaseReportFragment::class.java.getDeclaredField(field).apply { isAccessible = true }.set(trend, day)
        }
        // The range is changed after the page has loaded, so the data is reloaded here by hand.
        trend.loadData()
        val line = report.trend().findViewById<LineChart>(R.id.line_chart)
        // Sorted as MM-dd text, "01-01" would come first. Expecting "12-31" first shows the days
        // are kept in date order.
        assertEquals(listOf("12-31", "01-01"), (line.xAxis.valueFormatter as IndexAxisValueFormatter).values)
        assertEquals(listOf(-10f, 50f), line.data.dataSets.single().entries.map { it.y })
        assertTrue(report.trend().text(R.id.tv_trend_analysis).contains("上升"))
    }

    @Test
    fun reportWithoutIncomeSaysSo() {
        bill(40.0, 0, today())
        val report = report(R.id.card_weekly)
        // With no income, balance is 0 - 40 = -40.
        assertEquals(listOf("40.00", "0.00", "-40.00"), report.overview())
        report.show(1)
        // A single plotted day gives the text for a flat trend, and an average of -40 / 1.
        assertEquals("在本周内，您的收支趋势呈平稳趋势。\n平均每日收支：-40.00元\n总收支：-40.00元",
            report.trend().text(R.id.tv_trend_analysis))
        report.show(2)
        val income = report.page<ReportCategoryFragment>().findViewById<PieChart>(R.id.pie_chart_income)
        // The income pie is left without data and shows its no-data text rather than an empty
        // slice.
        assertNull(income.data)
        assertEquals("暂无收入数据", income.noDataText)
        assertEquals(listOf("餐饮" to 40f), report.slices(R.id.pie_chart_expense))
        report.show(3)
        assertTrue("总收入：0.00元\n总支出：40.00元\n结余：-40.00元" in report.summary().text(R.id.tv_summary))
        assertEquals("暂无收入记录，建议开始记录您的收入。", report.summary().text(R.id.tv_suggestions))
    }

    /** Saves an expense of [amount] in the first category through the bill editor. */
    private fun saveThroughEditor(amount: String) {
        // Idles after setup so the editor finishes loading before its category field is clicked.
        val editor = Robolectric.buildActivity(BillEditActivity::class.java).setup().get()
        idle()
        editor.findViewById<TextView>(R.id.tv_category).performClick()
        idle()
        val categories = editor.supportFragmentManager.findFragmentByTag("category_select") as DialogFragment
        // The category picker opens as a dialog fragment tagged "category_select". The !! calls
        // make the test fail at once if the dialog or its list is not shown. The first row is
        // "餐饮", which the later slice assertions rely on.
        categories.dialog!!.window!!.decorView.find<RecyclerView>()!!.clickRow(0)
        editor.findViewById<TextView>(R.id.et_amount).text = amount
        editor.findViewById<View>(R.id.btn_save).performClick()
        // Idles so the save and any reload it triggers run before the caller asserts.
        idle()
    }

    @Test
    fun reportPagesReloadWhenTheEditorSavesABill() {
        // Reads the lazy property only to create the default ledger before the report and editor
        // are built.
        ledger
        val report = report(R.id.card_monthly)
        // Page 1 keeps its neighbours 0 and 2 started.
        report.show(1)
        // Nothing is saved yet, so expense reads "0.00".
        assertEquals("0.00", report.overview()[0])
        saveThroughEditor("12")
        // No show() call comes between the save and these reads, so the visible page and its
        // started neighbours must have reloaded after the editor saved.
        assertEquals(listOf("12.00", "0.00", "-12.00"), report.overview())
        assertEquals(listOf(-12f), report.trend().findViewById<LineChart>(R.id.line_chart).data.dataSets.single().entries.map { it.y })
        assertEquals(listOf("餐饮" to 12f), report.slices(R.id.pie_chart_expense))

        report.show(3)
        assertTrue("总支出：12.00元" in report.summary().text(R.id.tv_summary))
        saveThroughEditor("8")
        // The two saves add up to 12 + 8 = 20, read from the summary page that was open during the
        // second save.
        assertTrue("总支出：20.00元" in report.summary().text(R.id.tv_summary))
    }
}
