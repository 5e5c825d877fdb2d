/*
 * Drives the main screen through Robolectric against the real ledger and bill stores. Rows are
 * seeded before the activity starts, so its first load reads them. Each test starts the activity,
 * then checks the ledger name, the balance text and the bill list, or walks the ledger-picker
 * dialog and checks the screen and the store afterwards.
 */
package com.valrenia.capybaraledger

import android.app.AlertDialog
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valrenia.capybaraledger.data.db.BillDbHelper
import com.valrenia.capybaraledger.data.db.LedgerDbHelper
import com.valrenia.capybaraledger.data.model.Bill
import com.valrenia.capybaraledger.data.model.Ledger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeTest {

    /**
     * Builds the activity through create, start and resume, then idles so that work it posts while
     * loading has run before any view is read.
     */
    private fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    /**
     * Every bill gets the same category and time. Type 0 counts as spending and 1 as income, as
     * the balance checks below show, and the date defaults to today so the bill lands in the day
     * shown.
     */
    private fun bill(ledgerId: Long, amount: Double, type: Int, date: String = today()) =
        Bill(ledgerId = ledgerId, category = "餐饮", amount = amount, type = type, date = date, time = "12:00")

    @Test
    fun firstStartCreatesDefaultLedgerAndShowsEmptyDay() {
        // With an empty store, the first start makes exactly one ledger, named "默认账本". The quote
        // only has to be one of the array's entries, since which one is shown is not fixed.
        val activity = start()
        assertEquals("默认账本", activity.findViewById<TextView>(R.id.tv_ledger_name).text.toString())
        assertEquals(listOf("默认账本"), LedgerDbHelper(activity).getLedgers().map { it.name })
        assertTrue(activity.findViewById<TextView>(R.id.tv_date).text.isNotEmpty())
        val quotes = activity.resources.getStringArray(R.array.daily_quotes)
        assertTrue(activity.findViewById<TextView>(R.id.tv_quote).text.toString() in quotes)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tv_empty).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.rv_bills).visibility)
    }

    @Test
    fun showsTodaysBillsOfTheLedgerWithBalance() {
        val ledgers = LedgerDbHelper(appContext())
        val home = ledgers.createLedger(Ledger(name = "家庭", isDefault = true))
        val other = ledgers.createLedger(Ledger(name = "旅行"))
        val bills = BillDbHelper(appContext())
        bills.createBill(bill(home, 30.0, 0))
        bills.createBill(bill(home, 100.0, 1))
        bills.createBill(bill(home, 5.0, 0, date = "2001-01-01"))
        bills.createBill(bill(other, 8.0, 0))

        val activity = start()
        assertEquals("家庭", activity.findViewById<TextView>(R.id.tv_ledger_name).text.toString())
        // Worked balance: only today's bills of "家庭" count, so 100 income minus 30 spending gives
        // 70.00. The 5.0 bill from another day and the 8.0 bill of "旅行" are left out, which also
        // leaves two rows in the list.
        assertEquals("今日结余：70.00", activity.findViewById<TextView>(R.id.tv_balance).text.toString())
        assertEquals(2, activity.findViewById<RecyclerView>(R.id.rv_bills).adapter!!.itemCount)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tv_empty).visibility)
    }

    @Test
    fun switchingLedgerChangesNameAndList() {
        val ledgers = LedgerDbHelper(appContext())
        val home = ledgers.createLedger(Ledger(name = "家庭", isDefault = true))
        val trip = ledgers.createLedger(Ledger(name = "旅行"))
        BillDbHelper(appContext()).createBill(bill(trip, 8.0, 0))
        val activity = start()

        activity.findViewById<View>(R.id.layout_ledger).performClick()
        val list = latestDialog().findViewById<RecyclerView>(R.id.rv_ledgers)
        // Row 0 is the current ledger "家庭", and it alone carries the check mark.
        val marked = list.row(0).findViewById<View>(R.id.iv_selected)
        assertEquals(View.VISIBLE, marked.visibility)
        assertEquals(View.GONE, list.row(1).findViewById<View>(R.id.iv_selected).visibility)
        // Picking "旅行" switches the screen to it, and its one 8.0 spending shows as -8.00.
        list.clickRow(1)

        assertEquals("旅行", activity.findViewById<TextView>(R.id.tv_ledger_name).text.toString())
        assertEquals("今日结余：-8.00", activity.findViewById<TextView>(R.id.tv_balance).text.toString())
        assertTrue(home != trip)
    }

    @Test
    fun addLedgerFromDialogCreatesOnlyNamedLedgers() {
        val activity = start()
        activity.findViewById<View>(R.id.layout_ledger).performClick()
        latestDialog().findViewById<Button>(R.id.btn_add_ledger).performClick()
        val create = latestDialog() as AlertDialog
        // Confirming with the name left empty creates nothing, so the count stays at the single
        // default ledger.
        create.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals(1, LedgerDbHelper(activity).getLedgers().size)

        activity.findViewById<View>(R.id.layout_ledger).performClick()
        latestDialog().findViewById<Button>(R.id.btn_add_ledger).performClick()
        val second = latestDialog() as AlertDialog
        second.findViewById<TextView>(R.id.et_name).text = "旅行"
        second.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Idled before the store is read so the work the confirm posts has finished. New ledgers
        // are listed after the default one.
        idle()
        assertEquals(listOf("默认账本", "旅行"), LedgerDbHelper(activity).getLedgers().map { it.name })
    }
}
