/*
 * Robolectric tests for categories: the manage screen's expense and income tabs, adding, editing
 * and deleting there, the upgrade of a version 4 database, and the pickers used by the bill editor
 * and other hosts. Expected lists come from Categories.EXPENSE_CATEGORIES and INCOME_CATEGORIES,
 * so a fresh store must hold exactly these defaults in that order. Each change made through a
 * screen is checked both in the store and in the visible grid.
 */
package com.valrenia.capybaraledger

import CategoryPickerDialog
import CategorySelectFragment
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.valrenia.capybaraledger.data.db.BillDbHelper
import com.valrenia.capybaraledger.data.db.CategoryDbHelper
import com.valrenia.capybaraledger.data.db.DatabaseHelper
import com.valrenia.capybaraledger.data.db.LedgerDbHelper
import com.valrenia.capybaraledger.data.model.Bill
import com.valrenia.capybaraledger.data.model.Categories
import com.valrenia.capybaraledger.data.model.Category
import com.valrenia.capybaraledger.data.model.Ledger
import com.valrenia.capybaraledger.ui.bill.BillEditActivity
import com.valrenia.capybaraledger.ui.category.CategoryManageActivity
import com.valrenia.capybaraledger.ui.category.CategorySelectDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CategoryTest {

    /**
     * A getter, so each use builds a new helper on the application context.
     */
    private val categories get() = CategoryDbHelper(appContext())
    private val expenseNames = Categories.EXPENSE_CATEGORIES.map { it.name }
    private val incomeNames = Categories.INCOME_CATEGORIES.map { it.name }

    /**
     * Builds the manage screen through create, start and resume, then lets pending work finish so
     * the pages are attached.
     */
    private fun manage(): CategoryManageActivity =
        Robolectric.buildActivity(CategoryManageActivity::class.java).setup().get().also { idle() }

    /** The category grid of pager page [position] (0 expense, 1 income). */
    private fun CategoryManageActivity.page(position: Int): RecyclerView =
        supportFragmentManager.findFragmentByTag("f$position")!!.requireView() as RecyclerView

    @Test
    fun tabsShowExpenseAndIncomeCategories() {
        val activity = manage()
        val expenseTab = activity.findViewById<View>(R.id.tv_expense)
        val incomeTab = activity.findViewById<View>(R.id.tv_income)
        assertTrue(expenseTab.isSelected && !incomeTab.isSelected)
        // The expense tab starts selected and page 0 lists the default expense names in order.
        assertEquals(expenseNames, activity.page(0).names())

        incomeTab.performClick()
        idle()
        assertTrue(incomeTab.isSelected && !expenseTab.isSelected)
        assertEquals(incomeNames, activity.page(1).names())
    }

    @Test
    fun version4StoreGainsTheCategoriesTableAndKeepsItsBills() {
        // Opens the store, optionally drops the categories table, marks the file as version 4 and
        // closes it, so the next open sees a version 4 file again.
        fun storeAtVersion4(dropCategories: Boolean) =
            DatabaseHelper(appContext()).writableDatabase.run { if (dropCategories) execSQL("DROP TABLE categories"); version = 4; close() }
        // The bill is stored before the version change so the checks below can show it is kept;
        // ledger id 1 is used without creating a ledger.
        val bill = BillDbHelper(appContext()).createBill(Bill(ledgerId = 1, category = "餐饮", amount = 9.0, type = 0, date = today(), time = "12:00"))
        storeAtVersion4(dropCategories = true)
        // With the table dropped, the next open recreates it holding the default expense
        // categories.
        assertEquals(expenseNames, categories.getCategories(false).map { it.name })
        assertEquals(9.0, BillDbHelper(appContext()).getBillById(bill)!!.amount, 0.0)

        // A version 4 file that already holds the table keeps it as it is.
        categories.deleteCategory(Categories.EXPENSE_CATEGORIES[0].id)
        storeAtVersion4(dropCategories = false)
        // With the table present, the earlier deletion is kept, so only the first default name is
        // missing.
        assertEquals(expenseNames.drop(1), categories.getCategories(false).map { it.name })
    }

    @Test
    fun addsCategoryOnTheShownTabOnlyWithNameAndIcon() {
        val activity = manage()
        activity.findViewById<View>(R.id.tv_income).performClick()
        idle()
        activity.findViewById<View>(R.id.fab_add).performClick()
        val dialog = latestDialog()
        val name = dialog.findViewById<EditText>(R.id.et_name)
        val icon = dialog.findViewById<EditText>(R.id.et_icon)
        val confirm = dialog.findViewById<View>(R.id.btn_confirm)

        confirm.performClick()
        // An empty name is rejected first, with the error shown on the name field.
        assertEquals("请输入分类名称", name.error?.toString())
        name.setText("理财")
        icon.setText("  ")
        confirm.performClick()
        // An icon of only spaces counts as empty; the dialog stays open and the income count stays
        // at its 4 defaults.
        assertEquals("请输入分类图标", icon.error?.toString())
        assertTrue(dialog.isShowing)
        assertEquals(4, categories.getCategories(true).size)

        icon.setText("★")
        confirm.performClick()
        idle()
        assertFalse(dialog.isShowing)
        // The expected 12 and 5 come one after the 11 stored defaults (7 expense, 4 income) and
        // one after the 4 income rows; the grid is awaited because it updates after the store, and
        // expense stays untouched.
        assertEquals(Category(12, "理财", "★", 1, 5), categories.getCategories(true).last())
        activity.page(1).awaitNames(incomeNames + "理财")
        assertEquals(expenseNames, categories.getCategories(false).map { it.name })
    }

    @Test
    fun editsTheTappedCategory() {
        val activity = manage()
        // Tapping row 2 opens the edit dialog filled from that category, 交通 with its default icon.
        activity.page(0).clickRow(2)
        val dialog = latestDialog()
        val name = dialog.findViewById<EditText>(R.id.et_name)
        assertEquals("交通", name.text.toString())
        assertEquals(Categories.EXPENSE_CATEGORIES[2].icon, dialog.findViewById<EditText>(R.id.et_icon).text.toString())
        name.setText("出行")
        dialog.findViewById<View>(R.id.btn_confirm).performClick()
        idle()

        // Only the name changes: copy keeps every other field of the default record, and the
        // category stays at position 2.
        assertEquals(Categories.EXPENSE_CATEGORIES[2].copy(name = "出行"), categories.getCategories(false)[2])
        activity.page(0).awaitNames(expenseNames.map { if (it == "交通") "出行" else it })
    }

    @Test
    fun deletesCategoryOnlyAfterConfirming() {
        val activity = manage()
        activity.page(0).row(0).performLongClick()
        val confirm = latestDialog() as AlertDialog
        // The long press only asks; all 7 expense rows remain until the positive button is
        // pressed.
        assertEquals(7, categories.getCategories(false).size)

        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(expenseNames.drop(1), categories.getCategories(false).map { it.name })
        activity.page(0).awaitNames(expenseNames.drop(1))
    }

    @Test
    fun selectDialogFromBillEditorOffersTheSavedCategoriesOfItsType() {
        LedgerDbHelper(appContext()).createLedger(Ledger(name = "默认", isDefault = true))
        // Adds 宠物 with sort 8 and removes the category with id 5, which the grid check below shows
        // to be 医疗.
        categories.insertCategory(Category(name = "宠物", icon = "★", type = 0, sort = 8))
        categories.deleteCategory(5)
        val activity = editor()
        activity.findViewById<View>(R.id.tv_category).performClick()
        idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag("category_select") as CategorySelectDialog
        val grid = dialog.requireView().findViewById<RecyclerView>(R.id.rv_categories)
        assertEquals(expenseNames.minus("医疗") + "宠物", grid.names())

        // With 医疗 gone, six defaults fill rows 0 to 5 and 宠物 sits at row 6; picking it removes the
        // dialog fragment.
        grid.clickRow(6)
        assertNull(activity.supportFragmentManager.findFragmentByTag("category_select"))
        activity.type("30", R.id.et_amount)
        activity.save()
        val saved = BillDbHelper(appContext()).getBillsByDate(today()).single()
        assertEquals("宠物", saved.category)
        // The bill stores the picked name, and reopening the editor on that bill shows it again.
        assertEquals("宠物", editor(Intent().putExtra("bill_id", saved.id)).findViewById<TextView>(R.id.tv_category).text.toString())
    }

    @Test
    fun selectFragmentTogglesTypeAndReportsPickedCategory() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val picked = mutableListOf<Category>()
        // The listener collects every pick in order, so the list checks both which categories came
        // back and their order.
        val fragment = CategorySelectFragment.newInstance().apply { setOnCategorySelectedListener { picked += it } }
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val view = fragment.requireView()
        val expense = view.findViewById<View>(R.id.btn_expense)
        val income = view.findViewById<View>(R.id.btn_income)
        val grid = view.findViewById<RecyclerView>(R.id.rv_categories)
        assertTrue(expense.isSelected && !income.isSelected)
        assertEquals(expenseNames, grid.names())
        grid.clickRow(1)

        income.performClick()
        assertTrue(income.isSelected && !expense.isSelected)
        assertEquals(incomeNames, grid.names())
        grid.clickRow(2)
        // Row 1 of the expense grid and row 2 of the income grid give exactly these two defaults,
        // in the order picked.
        assertEquals(listOf(Categories.EXPENSE_CATEGORIES[1], Categories.INCOME_CATEGORIES[2]), picked)

        // The view is rebuilt, as on a return from the back stack, while the fragment is kept.
        host.supportFragmentManager.run { beginTransaction().detach(fragment).commitNow(); beginTransaction().attach(fragment).commitNow() }
        // The rebuilt view still shows income selected, so the chosen type outlives the view, and
        // switching back restores the expense list.
        val rebuilt = fragment.requireView()
        assertTrue(rebuilt.findViewById<View>(R.id.btn_income).isSelected && !rebuilt.findViewById<View>(R.id.btn_expense).isSelected)
        rebuilt.findViewById<View>(R.id.btn_expense).performClick()
        assertEquals(expenseNames, rebuilt.findViewById<RecyclerView>(R.id.rv_categories).names())
    }

    @Test
    fun pickerDialogReportsPickedName() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        var picked: String? = null
        val dialog = CategoryPickerDialog(host) { picked = it }
        dialog.show()
        idle()
        // Row 7 of the picker holds 工资; a pick reports the name and closes the dialog.
        dialog.findViewById<RecyclerView>(R.id.recyclerView).clickRow(7)
        assertEquals("工资", picked)
        assertFalse(dialog.isShowing)
    }
}
