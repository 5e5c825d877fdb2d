/*
 * Robolectric tests for the Statistics tab of MainActivity. Each test stores ledgers and bills
 * directly through the database helpers and then opens the tab. Assertions read the trend line
 * chart, the month total, the ledger name, and the rank pie and list. Month buttons and the ledger
 * picker on the outer fragment change what its pages show, so the tests check that the pages
 * follow those changes.
 */
package com.valrenia.capybaraledger

import android.app.AlertDialog
import android.view.View
import android.widget.Button
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.charts.PieChart
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.valrenia.capybaraledger.data.db.BillDbHelper
import com.valrenia.capybaraledger.data.db.LedgerDbHelper
import com.valrenia.capybaraledger.data.model.Bill
import com.valrenia.capybaraledger.data.model.Ledger
import com.valrenia.capybaraledger.ui.statistics.StatisticsFragment
import com.valrenia.capybaraledger.ui.statistics.StatisticsRankFragment
import com.valrenia.capybaraledger.ui.statistics.StatisticsTrendFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class StatisticsTest {

    /**
     * A getter, so each use builds a new LedgerDbHelper; ledger lists are always read fresh from
     * the database.
     */
    private val ledgers get() = LedgerDbHelper(appContext())

    /**
     * Unlike the report tests, the ledger is passed in, so bills can go into a non-default ledger.
     */
    private fun bill(ledgerId: Long, amount: Double, type: Int, date: String, category: String = "餐饮") =
        BillDbHelper(appContext()).createBill(
            Bill(ledgerId = ledgerId, category = category, amount = amount, type = type, date = date, time = "12:00"))

    /** The Statistics tab of the main screen. */
    private fun statistics(): StatisticsFragment {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_statistics
        // Idles so the tab switch finishes before the fragment is looked up. The cast fails the
        // test if the tab shows any other fragment.
        idle()
        return activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as StatisticsFragment
    }

    @Test
    fun trendPlotsDailyPointsAndTheMonthTotalOfEachType() {
        val ledger = ledgers.createLedger(Ledger(name = "家庭", isDefault = true))
        val first = firstOfThisMonth()
        val second = first.plus(Calendar.DAY_OF_MONTH, 1)
        val lastOfPrevious = first.plus(Calendar.DAY_OF_MONTH, -1)
        bill(ledger, 30.0, 0, first.day())
        bill(ledger, 20.0, 0, first.day())
        bill(ledger, 100.0, 1, second.day())
        // Falls on the previous month, so it must stay out of this month's points and totals until
        // the month is changed.
        bill(ledger, 7.0, 0, lastOfPrevious.day())
        val statistics = statistics()
        val trend = statistics.page<StatisticsTrendFragment>()
        val chart = trend.findViewById<LineChart>(R.id.line_chart)
        fun points() = chart.data.dataSets.single().entries.map { it.y }

        // The chart is expected to hold 31 daily points.
        assertEquals(31, points().size)
        // Expense mode comes first: day 1 sums 30 + 20 = 50, and day 2's income does not show.
        assertEquals(listOf(50f, 0f, 0f), points().take(3))
        // The month total is shown signed, with expense as negative.
        assertEquals("¥-50.00", trend.text(R.id.tv_month_amount))
        assertEquals(appContext().getColor(R.color.chart_expense), chart.data.dataSets.single().color)
        trend.click(R.id.btn_income)
        assertEquals(listOf(0f, 100f, 0f), points().take(3))
        assertEquals("¥100.00", trend.text(R.id.tv_month_amount))
        trend.click(R.id.btn_balance)
        // Balance is each day's income minus expense: -50 on day 1 and +100 on day 2. The month
        // total is 100 - 50 = 50.
        assertEquals(listOf(-50f, 100f, 0f), points().take(3))
        assertEquals("¥50.00", trend.text(R.id.tv_month_amount))

        // Switches back to expense before leaving the month, so the earlier month's expense bill
        // is the value plotted.
        trend.click(R.id.btn_expense)
        statistics.requireView().click(R.id.btn_prev_month)
        assertEquals(SimpleDateFormat("yyyy年MM月", Locale.CHINESE).format(lastOfPrevious.time),
            statistics.requireView().text(R.id.tv_month))
        // Points are indexed by day of month minus one, so the last day of the earlier month holds
        // its 7.
        assertEquals(7f, points()[lastOfPrevious[Calendar.DAY_OF_MONTH] - 1])
        assertEquals("¥-7.00", trend.text(R.id.tv_month_amount))
    }

    @Test
    fun ledgerPickedOrCreatedInStatisticsDrivesTheTrend() {
        ledgers.createLedger(Ledger(name = "家庭", isDefault = true))
        val trip = ledgers.createLedger(Ledger(name = "旅行"))
        bill(trip, 25.0, 0, today())
        val statistics = statistics().requireView()
        // The trend page is read through the pager view, so its texts and chart are found within
        // the outer fragment's layout.
        val trend = statistics.findViewById<View>(R.id.view_pager)

        statistics.click(R.id.layout_ledger)
        // Row 1 is the second ledger in creation order, "旅行", which holds the only bill.
        latestDialog().findViewById<RecyclerView>(R.id.rv_ledgers).clickRow(1)
        assertEquals("旅行", statistics.text(R.id.tv_ledger_name))
        assertEquals("¥-25.00", trend.text(R.id.tv_month_amount))

        statistics.click(R.id.layout_ledger)
        latestDialog().findViewById<Button>(R.id.btn_add_ledger).performClick()
        val create = latestDialog() as AlertDialog
        create.findViewById<TextView>(R.id.et_name).text = "出差"
        create.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // The new ledger is added after the two existing ones.
        assertEquals(listOf("家庭", "旅行", "出差"), ledgers.getLedgers().map { it.name })
        assertEquals("出差", statistics.text(R.id.tv_ledger_name))
        // The new ledger has been selected and has no bills, so every plotted day is zero.
        assertTrue(statistics.findViewById<LineChart>(R.id.line_chart).data.dataSets.single().entries.all { it.y == 0f })
    }

    @Test
    fun rankKeepsTopSixPlusOtherPastSevenCategoriesAndSwitchesType() {
        val ledger = ledgers.createLedger(Ledger(name = "家庭", isDefault = true))
        val expenses = listOf("餐饮", "交通", "购物", "娱乐", "医疗", "教育", "住房", "通讯")
        // The expenses are 80, 70, ..., 10, for a total of 360. The top share is 80 / 360 = 22.2%.
        expenses.forEachIndexed { i, category -> bill(ledger, 80.0 - 10 * i, 0, today(), category) }
        val incomes = listOf("工资", "奖金", "理财", "兼职", "红包", "礼金", "退款")
        incomes.forEachIndexed { i, category -> bill(ledger, 70.0 - 10 * i, 1, today(), category) }
        val statistics = statistics()
        statistics.requireView().click(R.id.btn_rank_mode)
        val rank = statistics.page<StatisticsRankFragment>()
        val pie = rank.findViewById<PieChart>(R.id.pie_chart)
        fun slices() = pie.data.dataSets.single().entries.map { it.label }

        assertEquals(listOf("餐饮 (22.2%)", "交通 (19.4%)", "购物 (16.7%)", "娱乐 (13.9%)", "医疗 (11.1%)",
            "教育 (8.3%)", "其他 (8.3%)"), slices())
        assertEquals(30f, pie.data.dataSets.single().entries.last().value)
        assertEquals(appContext().getColor(R.color.pie_color_1), pie.data.dataSets.single().colors[0])
        val list = rank.findViewById<RecyclerView>(R.id.rv_rank)
        // The list keeps all eight categories even though the pie groups two of them.
        assertEquals(8, list.adapter!!.itemCount)
        // Rank 8 is "通讯" with 10 / 360 = 2.8%.
        val last = list.row(7)
        assertEquals(listOf("8", "通讯", "2.8%", "¥10.00"),
            listOf(R.id.tv_rank, R.id.tv_category, R.id.tv_percentage, R.id.tv_amount).map { last.text(it) })

        // Seven categories are shown one by one.
        rank.findViewById<RadioGroup>(R.id.rg_type).check(R.id.rb_income)
        assertEquals(incomes.size, slices().size)
        // The incomes are 70, 60, ..., 10, for a total of 280: 70 / 280 = 25.0% and 10 / 280 =
        // 3.6%.
        assertEquals(listOf("工资 (25.0%)", "退款 (3.6%)"), listOf(slices().first(), slices().last()))
        assertEquals(7, list.adapter!!.itemCount)

        // All bills are dated today, so the earlier month has none and the rank page swaps its
        // content for the empty view.
        statistics.requireView().click(R.id.btn_prev_month)
        assertEquals(View.VISIBLE, rank.findViewById<View>(R.id.ll_empty_view).visibility)
        assertEquals(View.GONE, rank.findViewById<View>(R.id.content_view).visibility)
    }
}
