/*
 * Robolectric tests for the Details tab of MainActivity: its month list, its month calendar and
 * the ledger picker that drives both. Bills are written straight into the store, then the tab is
 * opened and its texts, row counts and started intents are compared with values derived from the
 * current month, so the expectations move with the date the tests run on.
 */
package com.valrenia.capybaraledger

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.valrenia.capybaraledger.data.db.BillDbHelper
import com.valrenia.capybaraledger.data.db.LedgerDbHelper
import com.valrenia.capybaraledger.data.model.Bill
import com.valrenia.capybaraledger.data.model.Ledger
import com.valrenia.capybaraledger.ui.bill.BillEditActivity
import com.valrenia.capybaraledger.ui.details.DetailsCalendarFragment
import com.valrenia.capybaraledger.ui.details.DetailsFragment
import com.valrenia.capybaraledger.ui.details.DetailsListFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class DetailsTest {

    /**
     * A getter, so each use builds a new helper on the application context.
     */
    private val ledgers get() = LedgerDbHelper(appContext())

    /**
     * Formats a month as the month headers show it, for example 2024年03月.
     */
    private fun Calendar.label() = SimpleDateFormat("yyyy年MM月", Locale.CHINESE).format(time)

    /**
     * Every bill is 餐饮 at 12:00; only ledger, amount, type and date vary, and the new id is
     * returned.
     */
    private fun bill(ledgerId: Long, amount: Double, type: Int, date: String) = BillDbHelper(appContext())
        .createBill(Bill(ledgerId = ledgerId, category = "餐饮", amount = amount, type = type, date = date, time = "12:00"))

    /** The Details tab of the main screen. */
    private fun details(): DetailsFragment {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_details
        idle()
        return activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as DetailsFragment
    }

    /**
     * Taps the calendar mode button and returns the view of the calendar page.
     */
    private fun DetailsFragment.showCalendar(): View {
        requireView().findViewById<View>(R.id.btn_calendar_mode).performClick()
        idle()
        return page<DetailsCalendarFragment>()
    }

    @Test
    fun monthListShowsTheLedgersBillsOfEachMonthWithTotals() {
        val home = ledgers.createLedger(Ledger(name = "家庭", isDefault = true))
        val trip = ledgers.createLedger(Ledger(name = "旅行"))
        val first = firstOfThisMonth()
        // One day before the 1st, so always in the previous month.
        val lastOfPrevious = first.plus(Calendar.DAY_OF_MONTH, -1)
        bill(home, 30.0, 0, first.day())
        bill(home, 100.0, 1, first.day())
        bill(trip, 8.0, 0, first.day())
        bill(home, 5.0, 0, lastOfPrevious.day())

        val list = details().page<DetailsListFragment>()
        val bills = list.findViewById<RecyclerView>(R.id.rv_bills)
        assertEquals(first.label(), list.text(R.id.tv_month))
        // Only 家庭's bills of this month count: expense 30, income 100; 旅行's 8 and last month's 5
        // are left out.
        assertEquals(listOf("支出：30.00", "收入：100.00"), listOf(list.text(R.id.tv_expense), list.text(R.id.tv_income)))
        assertEquals(2, bills.adapter!!.itemCount)
        assertEquals(first.day(), bills.row(0).text(R.id.tv_date_header))
        // Both bills fall on the 1st, so row 0 carries the day header with balance 100 - 30 = 70
        // and row 1 hides its header.
        assertEquals("结余 70.00", bills.row(0).text(R.id.tv_daily_balance))
        assertEquals(View.GONE, bills.row(1).findViewById<View>(R.id.layout_date_header).visibility)

        // The last day of the previous month belongs to that month only.
        list.click(R.id.btn_prev_month)
        assertEquals(lastOfPrevious.label(), list.text(R.id.tv_month))
        // The previous month holds only the 5.00 expense, and income shows 0.00.
        assertEquals(1, bills.adapter!!.itemCount)
        assertEquals(listOf("支出：5.00", "收入：0.00"), listOf(list.text(R.id.tv_expense), list.text(R.id.tv_income)))

        list.click(R.id.btn_next_month)
        // Two steps forward from the previous month reach next month, which has no bills and shows
        // 0.00.
        list.click(R.id.btn_next_month)
        assertEquals(first.plus(Calendar.MONTH, 1).label(), list.text(R.id.tv_month))
        assertEquals(0, bills.adapter!!.itemCount)
        assertEquals("支出：0.00", list.text(R.id.tv_expense))
    }

    @Test
    fun calendarGridCoversSixWeeksFromSundayAndOpensEditorOnTappedDay() {
        val ledger = ledgers.createLedger(Ledger(name = "家庭", isDefault = true))
        val first = firstOfThisMonth()
        val firstOfNext = first.plus(Calendar.MONTH, 1)
        bill(ledger, 12.6, 0, first.day())
        bill(ledger, 40.0, 1, first.day())
        bill(ledger, 9.0, 0, firstOfNext.day())
        val details = details()
        val calendar = details.showCalendar()
        assertEquals(first.label(), calendar.text(R.id.tv_month))
        assertEquals(listOf("支出：12.60", "收入：40.00"),
            listOf(calendar.text(R.id.tv_month_expense), calendar.text(R.id.tv_month_income)))

        val grid = calendar.findViewById<RecyclerView>(R.id.rv_calendar_grid)
        // Six rows of seven days give 42 cells, whatever the month's length.
        assertEquals(42, grid.adapter!!.itemCount)
        // Count of days before the 1st in a Sunday-first grid: a 1st on Wednesday has DAY_OF_WEEK
        // 4, so lead is 3 and cell 3 holds the 1st.
        val lead = first[Calendar.DAY_OF_WEEK] - Calendar.SUNDAY
        val firstCell = grid.row(lead)
        // The cell shows 12.6 rounded to 13, while the month header above keeps 12.60.
        assertEquals(listOf("1", "40", "13"),
            listOf(firstCell.text(R.id.tv_date), firstCell.text(R.id.tv_income), firstCell.text(R.id.tv_expense)))
        assertEquals(1f, firstCell.findViewById<View>(R.id.tv_date).alpha)
        // The next month's 1st is in the grid, dimmed and without its bill.
        val nextCell = grid.row(lead + first.getActualMaximum(Calendar.DAY_OF_MONTH))
        // The next month's 1st sits at lead plus the month's length, e.g. 3 + 31 = 34; it is
        // dimmed to 0.3 and its 9.0 bill is hidden, just as the header leaves it out.
        assertEquals("1", nextCell.text(R.id.tv_date))
        assertEquals(0.3f, nextCell.findViewById<View>(R.id.tv_date).alpha)
        assertEquals(View.INVISIBLE, nextCell.findViewById<View>(R.id.tv_expense).visibility)

        val activity = shadowOf(details.requireActivity())
        grid.clickRow(0)
        // Cell 0 is the Sunday lead days before the 1st, and its date reaches the editor as millis
        // under "selected_date".
        val sunday = Calendar.getInstance().apply { timeInMillis = activity.nextStartedActivity.getLongExtra("selected_date", 0) }
        assertEquals("selected_date is the tapped day in millis", Calendar.SUNDAY, sunday[Calendar.DAY_OF_WEEK])
        assertEquals(first.plus(Calendar.DAY_OF_MONTH, -lead).day(), sunday.day())
        grid.clickRow(lead)
        val opened = activity.nextStartedActivity
        assertEquals(BillEditActivity::class.java.name, opened.component?.className)
        // Building the editor from the captured intent shows the tapped 1st as its date.
        val editor = Robolectric.buildActivity(BillEditActivity::class.java, opened).setup().get()
        assertEquals(first.day(), editor.findViewById<TextView>(R.id.tv_date).text.toString())
    }

    @Test
    fun ledgerPickedInDetailsDrivesListAndCalendar() {
        ledgers.createLedger(Ledger(name = "家庭", isDefault = true))
        val trip = ledgers.createLedger(Ledger(name = "旅行"))
        bill(trip, 25.0, 0, today())
        val details = details()
        val calendar = details.showCalendar()
        // Until a ledger is picked the calendar follows the default 家庭, which has no bills.
        assertEquals("支出：0.00", calendar.text(R.id.tv_month_expense))

        details.requireView().click(R.id.layout_ledger)
        // Picking row 1 makes 旅行 current, as the label check below confirms.
        latestDialog().findViewById<RecyclerView>(R.id.rv_ledgers).clickRow(1)
        assertEquals("旅行", details.requireView().text(R.id.tv_ledger_name))
        // The calendar page already shown and the list page both switch to 旅行's 25.00 bill without
        // being reopened.
        assertEquals("支出：25.00", calendar.text(R.id.tv_month_expense))
        assertEquals(1, details.page<DetailsListFragment>().findViewById<RecyclerView>(R.id.rv_bills).adapter!!.itemCount)
    }
}
