/*
 * Robolectric tests for bills: saving from the editor into the ledger passed in, prefilling the
 * date from a tapped calendar day, the order of the editor's validation messages, editing a bill
 * in place, deleting from the Details list after confirming, and keeping bills and users when the
 * stores are reopened. Results are read back through BillDbHelper, along with the latest toast and
 * whether the editor finished.
 */
package com.valrenia.capybaraledger

import android.app.AlertDialog
import android.content.Intent
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.valrenia.capybaraledger.data.db.BillDbHelper
import com.valrenia.capybaraledger.data.db.DatabaseHelper
import com.valrenia.capybaraledger.data.db.LedgerDbHelper
import com.valrenia.capybaraledger.data.db.UserDbHelper
import com.valrenia.capybaraledger.data.model.Bill
import com.valrenia.capybaraledger.data.model.Ledger
import com.valrenia.capybaraledger.ui.bill.BillEditActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.util.Calendar
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class BillTest {

    /**
     * A getter, so each use builds a new helper on the application context.
     */
    private val bills get() = BillDbHelper(appContext())

    /**
     * Opens the category picker by tapping the category field, finds the dialog fragment tagged
     * "category_select" and taps its first row; each !! fails the test if the dialog, its window
     * or the list is absent.
     */
    private fun BillEditActivity.pickFirstCategory() {
        findViewById<TextView>(R.id.tv_category).performClick()
        idle()
        val dialog = supportFragmentManager.findFragmentByTag("category_select") as DialogFragment
        dialog.dialog!!.window!!.decorView.find<RecyclerView>()!!.clickRow(0)
    }

    @Test
    fun addsBillToTheLedgerHomeSends() {
        val ledgers = LedgerDbHelper(appContext())
        ledgers.createLedger(Ledger(name = "默认", isDefault = true))
        val trip = ledgers.createLedger(Ledger(name = "旅行"))
        // The "ledger_id" extra picks 旅行 over the default ledger 家庭-style 默认, and the ledger label
        // shows it before anything is typed.
        val activity = editor(Intent().putExtra("ledger_id", trip))
        assertEquals("旅行", activity.findViewById<TextView>(R.id.tv_ledger).text.toString())

        activity.findViewById<RadioGroup>(R.id.rg_type).check(R.id.rb_income)
        activity.pickFirstCategory()
        // After switching to income, the first category offered is 工资.
        assertEquals("工资", activity.findViewById<TextView>(R.id.tv_category).text.toString())
        activity.type("88.5", R.id.et_amount)
        activity.type("月薪", R.id.et_note)
        activity.save()

        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
        // single fails if there is not exactly one bill today in 旅行, so the save went to the
        // passed ledger and nowhere else.
        val saved = bills.getBillsByDate(today(), trip).single()
        assertEquals(88.5, saved.amount, 0.0)
        // Type 1 is the income choice made above, and a payee left empty is stored as null.
        assertEquals(1, saved.type)
        assertEquals("工资", saved.category)
        assertEquals("月薪", saved.note)
        assertNull(saved.payee)
    }

    @Test
    fun calendarDayOpensEditorOnThatDate() {
        LedgerDbHelper(appContext()).createLedger(Ledger(name = "默认", isDefault = true))
        // set(year, month, date) keeps the current time of day; the label proves the leap day 29
        // February survives as 2024-02-29.
        val day = Calendar.getInstance().apply { set(2024, Calendar.FEBRUARY, 29) }
        val activity = editor(Intent().putExtra("selected_date", day.timeInMillis))
        assertEquals("2024-02-29", activity.findViewById<TextView>(R.id.tv_date).text.toString())
    }

    @Test
    fun refusesIncompleteBills() {
        // Nothing is filled in and no ledger exists, and the toast names the ledger, so that check
        // runs before category and amount.
        val noLedger = editor()
        noLedger.save()
        assertEquals("请选择账本", ShadowToast.getTextOfLatestToast())

        LedgerDbHelper(appContext()).createLedger(Ledger(name = "默认", isDefault = true))
        val activity = editor()
        activity.type("10", R.id.et_amount)
        activity.save()
        // With a ledger and an amount but no category, the category message comes next; emptying
        // the amount after picking gives the amount message.
        assertEquals("请选择分类", ShadowToast.getTextOfLatestToast())

        activity.pickFirstCategory()
        activity.type("", R.id.et_amount)
        activity.save()
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast())

        activity.type(".", R.id.et_amount)
        activity.save()
        // A lone "." is not empty yet not a number, so saving fails with a message starting 保存失败,
        // the editor stays open and no bill is stored.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("保存失败"))
        assertTrue(!activity.isFinishing)
        assertTrue(bills.getBillsByDate(today()).isEmpty())
    }

    @Test
    fun editsTheBillItOpens() {
        val ledger = LedgerDbHelper(appContext()).createLedger(Ledger(name = "默认", isDefault = true))
        val id = bills.createBill(Bill(ledgerId = ledger, category = "交通", amount = 12.5, type = 0,
            date = "2024-03-01", time = "08:30", note = "地铁", payee = "公交公司"))
        val activity = editor(Intent().putExtra("bill_id", id))
        // The stored 12.5 appears with two decimals as 12.50, and every other field, payee
        // included, is filled from the bill.
        assertEquals("12.50", activity.findViewById<TextView>(R.id.et_amount).text.toString())
        assertEquals("交通", activity.findViewById<TextView>(R.id.tv_category).text.toString())
        assertEquals("地铁", activity.findViewById<TextView>(R.id.et_note).text.toString())
        assertEquals("公交公司", activity.findViewById<TextView>(R.id.et_payee).text.toString())
        assertEquals("2024-03-01", activity.findViewById<TextView>(R.id.tv_date).text.toString())
        assertEquals("08:30", activity.findViewById<TextView>(R.id.tv_time).text.toString())

        activity.type("20", R.id.et_amount)
        activity.save()
        val edited = bills.getBillById(id)!!
        assertEquals(20.0, edited.amount, 0.0)
        assertEquals("2024-03-01", edited.date)
        // One row for that ledger and day shows the save updated the bill in place, kept its date,
        // and added nothing.
        assertEquals(1, bills.getBillsByDateRange(ledger, "2024-03-01", "2024-03-01").size)

        // Saved unchanged where the locale writes a decimal comma.
        val default = Locale.getDefault()
        Locale.setDefault(Locale.GERMANY)
        try {
            assertTrue(editor(Intent().putExtra("bill_id", id)).apply { save() }.isFinishing)
        } finally {
            // Restored in finally, so later tests run in the original locale even when the
            // assertion above fails.
            Locale.setDefault(default)
        }
        assertEquals(20.0, bills.getBillById(id)!!.amount, 0.0)
    }

    @Test
    fun deletesBillFromDetailsListAfterConfirming() {
        val ledger = LedgerDbHelper(appContext()).createLedger(Ledger(name = "默认", isDefault = true))
        val id = bills.createBill(Bill(ledgerId = ledger, category = "餐饮", amount = 9.0, type = 0,
            date = today(), time = "12:00"))
        // setup drives MainActivity through create, start and resume before the Details tab is
        // selected.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.nav_view)
            .selectedItemId = R.id.navigation_details
        idle()
        val list = activity.findViewById<RecyclerView>(R.id.rv_bills)
        assertEquals(1, list.adapter!!.itemCount)
        // The long press only opens a confirm dialog; pressing its positive button deletes the
        // bill, shows 删除成功 and empties the list.
        list.row(0).performLongClick()
        (latestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()

        assertNull(bills.getBillById(id))
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast())
        assertEquals(0, list.adapter!!.itemCount)
    }

    @Test
    fun billsAndUsersSurviveReopeningTheStores() {
        val ledger = LedgerDbHelper(appContext()).createLedger(Ledger(name = "默认", isDefault = true))
        val id = bills.createBill(Bill(ledgerId = ledger, category = "餐饮", amount = 9.0, type = 0,
            date = today(), time = "12:00"))
        assertNotNull(UserDbHelper(appContext()).registerUser("capy", "pw"))

        // A restart opens the user store first, then the bill store.
        UserDbHelper(appContext()).writableDatabase.close()
        DatabaseHelper(appContext()).writableDatabase.close()
        UserDbHelper(appContext()).writableDatabase.close()

        // After the stores are closed and reopened in that order, the bill is still found by id
        // and by month, and the user can still log in.
        assertNotNull(BillDbHelper(appContext()).getBillById(id))
        assertEquals(1, BillDbHelper(appContext()).getBillsByMonth(Calendar.getInstance(), ledger).size)
        assertNotNull(UserDbHelper(appContext()).loginUser("capy", "pw"))
    }
}
