/*
 * Exercises the ledger management screen and the ledger picker of the Details tab over the real
 * ledger and bill stores. Tests seed ledgers, start the screen, act on row buttons or dialogs,
 * then check both the rows shown and what the store returns. Where the list refreshes after a
 * store change, the test waits on the list. The drag helper calls the sort dialog's touch callback
 * directly, so reordering can be checked without touch events.
 */
package com.valrenia.capybaraledger

import android.app.AlertDialog
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.valrenia.capybaraledger.data.db.BillDbHelper
import com.valrenia.capybaraledger.data.db.LedgerDbHelper
import com.valrenia.capybaraledger.data.model.Bill
import com.valrenia.capybaraledger.data.model.Ledger
import com.valrenia.capybaraledger.ui.ledger.LedgerManageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LedgerManageTest {

    /**
     * These are getters, so each read builds a new helper rather than keeping one.
     */
    private val ledgers get() = LedgerDbHelper(appContext())
    private val bills get() = BillDbHelper(appContext())

    private fun manage(): LedgerManageActivity =
        Robolectric.buildActivity(LedgerManageActivity::class.java).setup().get().also { idle() }

    private val LedgerManageActivity.list get() = findViewById<RecyclerView>(R.id.rv_ledgers)

    private fun AlertDialog.confirm() {
        getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }

    /**
     * Adds a 10.0 spending bill dated today to the given ledger, so merges can be checked by
     * counting each ledger's bills for today.
     */
    private fun bill(ledgerId: Long) =
        bills.createBill(Bill(ledgerId = ledgerId, category = "餐饮", amount = 10.0, type = 0, date = today(), time = "12:00"))

    @Test
    fun listsLedgersAndAddsOnlyNamedOnes() {
        ledgers.createLedger(Ledger(name = "日常", description = "每天", isDefault = true))
        ledgers.createLedger(Ledger(name = "旅行"))
        val activity = manage()
        assertEquals(listOf("日常", "旅行"), activity.list.names())
        val described = activity.list.row(0).findViewById<TextView>(R.id.tv_description)
        // A row shows its description only when the ledger has one. "旅行" has none, so its
        // description view is gone.
        assertEquals(View.VISIBLE to "每天", described.visibility to described.text.toString())
        assertEquals(View.GONE, activity.list.row(1).findViewById<View>(R.id.tv_description).visibility)

        // Confirming with no name adds nothing, which leaves the two seeded ledgers.
        activity.findViewById<View>(R.id.fab_add).performClick()
        (latestDialog() as AlertDialog).confirm()
        assertEquals(2, ledgers.getLedgers().size)

        activity.findViewById<View>(R.id.fab_add).performClick()
        val create = latestDialog() as AlertDialog
        create.findViewById<TextView>(R.id.et_name).text = "家庭"
        create.confirm()
        activity.list.awaitNames(listOf("日常", "旅行", "家庭"))
        // A ledger added with only a name is stored with a null description, not an empty one.
        assertNull(ledgers.getLedgers().last().description)
    }

    @Test
    fun editsLedgerFromItsRow() {
        val id = ledgers.createLedger(Ledger(name = "日常", description = "每天"))
        val activity = manage()
        activity.list.row(0).findViewById<View>(R.id.btn_edit).performClick()
        val edit = latestDialog() as AlertDialog
        assertEquals("日常", edit.findViewById<TextView>(R.id.et_name).text.toString())
        assertEquals("每天", edit.findViewById<TextView>(R.id.et_description).text.toString())
        edit.findViewById<TextView>(R.id.et_name).text = "生活"
        // Clearing the description saves it as null and hides the row's description view, as
        // checked below.
        edit.findViewById<TextView>(R.id.et_description).text = ""
        edit.confirm()

        activity.list.awaitNames(listOf("生活"))
        assertEquals(View.GONE, activity.list.row(0).findViewById<View>(R.id.tv_description).visibility)
        val saved = ledgers.getLedgerById(id)!!
        assertEquals("生活" to null, saved.name to saved.description)
    }

    @Test
    fun deletesLedgerOnlyAfterConfirming() {
        ledgers.createLedger(Ledger(name = "日常"))
        ledgers.createLedger(Ledger(name = "旅行"))
        val activity = manage()
        activity.list.row(1).findViewById<View>(R.id.btn_delete).performClick()
        val confirm = latestDialog() as AlertDialog
        // The message names the ledger, and nothing is deleted until the dialog is confirmed.
        assertEquals("确定删除账本“旅行”吗？", shadowOf(confirm).message.toString())
        assertEquals(2, ledgers.getLedgers().size)

        confirm.confirm()
        activity.list.awaitNames(listOf("日常"))
        assertEquals(listOf("日常"), ledgers.getLedgers().map { it.name })
    }

    @Test
    fun mergeMovesOnlyTheSourceBillsAndRemovesTheSource() {
        val daily = ledgers.createLedger(Ledger(name = "日常"))
        val trip = ledgers.createLedger(Ledger(name = "旅行"))
        val family = ledgers.createLedger(Ledger(name = "家庭"))
        bill(daily); bill(daily); bill(trip); bill(family)
        val activity = manage()

        activity.list.row(0).findViewById<View>(R.id.btn_merge).performClick()
        val targets = latestDialog() as AlertDialog
        // The target list leaves out the source "日常" itself, so index 0 is "旅行".
        assertEquals(listOf("旅行", "家庭"), (0 until targets.listView.adapter.count).map { targets.listView.adapter.getItem(it).toString() })
        shadowOf(targets).clickOnItem(0)
        idle()

        activity.list.awaitNames(listOf("旅行", "家庭"))
        // Worked counts: "日常" had 2 bills and "旅行" had 1. After the merge "旅行" holds 3, "日常" holds
        // none and "家庭" keeps its 1.
        assertEquals(listOf(0, 3, 1), listOf(daily, trip, family).map { bills.getBillsByDate(today(), it).size })
    }

    @Test
    fun dragSortIsSavedAndShown() {
        listOf("日常", "旅行", "家庭").forEach { ledgers.createLedger(Ledger(name = it)) }
        val activity = manage()
        activity.findViewById<View>(R.id.btn_sort).performClick()
        val sort = latestDialog() as AlertDialog
        val rows = sort.findViewById<RecyclerView>(R.id.rv_ledgers)
        assertEquals(listOf("日常", "旅行", "家庭"), rows.names())

        // Two steps, 2 to 1 and then 1 to 0, move "家庭" to the front while the other two shift
        // down.
        rows.drag(from = 2, to = 0)
        assertEquals(listOf("家庭", "日常", "旅行"), rows.names())
        sort.confirm()

        // The confirmed order is what the store returns, not only what the dialog showed.
        assertEquals(listOf("家庭", "日常", "旅行"), ledgers.getLedgers().map { it.name })
        activity.list.awaitNames(listOf("家庭", "日常", "旅行"))

        // Row 2 is "旅行". Renaming it keeps its place, so an edit does not reset the saved order.
        activity.list.row(2).findViewById<View>(R.id.btn_edit).performClick()
        (latestDialog() as AlertDialog).apply { findViewById<TextView>(R.id.et_name).text = "出游" }.confirm()
        activity.list.awaitNames(listOf("家庭", "日常", "出游"))
    }

    /** Steps a row one place at a time, as ItemTouchHelper calls its callback while a finger drags it. */
    private fun RecyclerView.drag(from: Int, to: Int) {
        // ItemTouchHelper attaches itself to a RecyclerView as an item decoration, so exactly one
        // must be found there. Its callback is held in a private field, which is read through
        // reflection.
        val helper = (0 until itemDecorationCount).map { getItemDecorationAt(it) }.filterIsInstance<ItemTouchHelper>().single()
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback")
            .apply { isAccessible = true }.get(helper) as ItemTouchHelper.Callback
        val dragged = getChildViewHolder(row(from))
        var at = from
        // The same dragged holder moves one step per call, and every onMove must report that the
        // move was accepted.
        while (at != to) {
            val next = if (to > at) at + 1 else at - 1
            assertTrue(callback.onMove(this, dragged, getChildViewHolder(row(next))))
            at = next
        }
    }

    @Test
    fun detailsLedgerDialogCreatesOnlyNamedLedgersAndSwitchesToThem() {
        bill(ledgers.createLedger(Ledger(name = "家庭", isDefault = true)))
        val details = details()
        val list = details.findViewById<RecyclerView>(R.id.rv_bills)
        assertEquals(1, list.adapter!!.itemCount)
        fun create(name: String) {
            details.findViewById<View>(R.id.layout_ledger).performClick()
            latestDialog().findViewById<Button>(R.id.btn_add_ledger).performClick()
            val dialog = latestDialog() as AlertDialog
            dialog.findViewById<TextView>(R.id.et_name).text = name
            dialog.confirm()
        }
        // A name made only of spaces counts as empty: no ledger is created and the shown ledger
        // stays "家庭".
        create("  ")
        assertEquals(listOf("家庭"), ledgers.getLedgers().map { it.name })
        assertEquals("家庭", details.findViewById<TextView>(R.id.tv_ledger_name).text.toString())

        // A named ledger is created and switched to at once. Being new, it has no bills, so the
        // list empties.
        create("出差")
        assertEquals(listOf("家庭", "出差"), ledgers.getLedgers().map { it.name })
        assertEquals("出差", details.findViewById<TextView>(R.id.tv_ledger_name).text.toString())
        assertEquals(0, list.adapter!!.itemCount)
    }

    /** The Details tab of the main screen, as its root view. */
    private fun details(): View {
        // Selecting the tab item makes the navigation host show the Details fragment once the
        // queue is idled. The fragment's root view is returned for lookups.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_details
        idle()
        return activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.requireView()
    }
}
