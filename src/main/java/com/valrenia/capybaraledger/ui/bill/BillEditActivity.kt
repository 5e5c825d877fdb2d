/*
 * Activity screen that creates a new bill or edits an existing one. onCreate reads intent extras:
 * a "bill_id" switches to edit mode, where loadBillData fills the form from the database;
 * otherwise the ledger comes from "ledger_id" or the default ledger. The chosen type, category,
 * ledger and date-time are kept in fields, and dialogs and listeners change them, each followed by
 * a call that refreshes the matching TextView. saveBill checks those fields, builds a Bill from
 * them and the form text, then inserts or updates it, publishes BillUpdated and finishes. Both
 * database helpers are opened in onCreate and closed in onDestroy.
 */
package com.valrenia.capybaraledger.ui.bill

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valrenia.capybaraledger.R
import com.valrenia.capybaraledger.data.db.BillDbHelper
import com.valrenia.capybaraledger.data.db.CategoryDbHelper
import com.valrenia.capybaraledger.data.db.LedgerDbHelper
import com.valrenia.capybaraledger.data.model.Bill
import com.valrenia.capybaraledger.data.model.Category
import com.valrenia.capybaraledger.data.model.Ledger
import com.valrenia.capybaraledger.ui.category.CategorySelectDialog
import com.valrenia.capybaraledger.ui.ledger.LedgerAdapter
import com.valrenia.capybaraledger.util.EventBus
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * 账单编辑页面
 */
class BillEditActivity : AppCompatActivity() {

    private lateinit var billDbHelper: BillDbHelper
    private lateinit var ledgerDbHelper: LedgerDbHelper
    /**
     * -1 means a new bill; saveBill takes the update path only when billId > 0, so any
     * non-positive id is inserted.
     */
    private var billId: Long = -1
    /**
     * Only decides which category list the dialog offers; saveBill reads the type again from the
     * radio group.
     */
    private var billType: Int = 0 // 0: 支出, 1: 收入
    /**
     * One Calendar holds both date and time: the date picker changes only year, month and day, and
     * the time picker changes only hour and minute.
     */
    private val selectedDate = Calendar.getInstance()
    /**
     * Set by the category dialog, or matched by name in loadBillData; cleared whenever the type
     * radio changes.
     */
    private var currentCategory: Category? = null
    private var currentLedger: Ledger? = null
    private var currentBill: Bill? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bill_edit)

        billDbHelper = BillDbHelper(this)
        ledgerDbHelper = LedgerDbHelper(this)
        
        // 获取传入的账单ID
        billId = intent.getLongExtra("bill_id", -1)

        // 如果是编辑模式，加载账单数据
        if (billId != -1L) {
            // If the bill is not found, loadBillData returns early and leaves the ledger null, so
            // saving then asks for a ledger.
            loadBillData()
        } else {
            // 使用传入的账本（"ledger_id"），没有则使用默认账本
            (ledgerDbHelper.getLedgerById(intent.getLongExtra("ledger_id", -1))
                ?: ledgerDbHelper.getDefaultLedger())?.let {
                currentLedger = it
                updateLedgerText()
            }
        }
        
        // 获取传入的日期，如果没有则使用当前日期
        val initialDate = intent.getLongExtra("selected_date", -1)
        // Applied after loadBillData, so a "selected_date" extra also overrides the stored date of
        // an edited bill.
        if (initialDate != -1L) {
            selectedDate.timeInMillis = initialDate
            updateDateTimeText()
        }

        // 设置账本选择监听器
        findViewById<TextView>(R.id.tv_ledger).setOnClickListener {
            showLedgerSelectDialog()
        }

        // 设置返回按钮
        findViewById<ImageButton>(R.id.btn_back).setOnClickListener {
            finish()
        }

        // 设置类型选择监听器
        findViewById<RadioGroup>(R.id.rg_type).setOnCheckedChangeListener { _, checkedId ->
            billType = if (checkedId == R.id.rb_expense) 0 else 1
            // 类型改变时清空当前分类
            currentCategory = null
            // Categories are looked up per type, so a category picked for expenses would not
            // belong to the income list.
            updateCategoryText()
        }

        // 设置分类选择监听器
        findViewById<TextView>(R.id.tv_category).setOnClickListener {
            showCategoryDialog()
        }

        // 设置保存按钮
        findViewById<TextView>(R.id.btn_save).setOnClickListener {
            saveBill()
        }

        // 设置日期选择监听器
        findViewById<TextView>(R.id.tv_date).setOnClickListener {
            showDatePicker()
        }

        // 设置时间选择监听器
        findViewById<TextView>(R.id.tv_time).setOnClickListener {
            showTimePicker()
        }

        // 更新日期时间显示
        updateDateTimeText()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the two helpers created in onCreate.
        billDbHelper.close()
        ledgerDbHelper.close()
    }

    private fun loadBillData() {
        // When no row matches, the form stays blank while billId keeps its value, so saving still
        // takes the update path.
        val bill = billDbHelper.getBillById(billId) ?: return
        currentBill = bill
        
        // 设置金额
        findViewById<EditText>(R.id.et_amount).setText(String.format(Locale.ROOT, "%.2f", bill.amount))
        
        // 设置类型
        findViewById<RadioGroup>(R.id.rg_type).check(
            if (bill.type == 0) R.id.rb_expense else R.id.rb_income
        )
        billType = bill.type
        
        // 设置分类
        currentCategory = getCategoriesByType(bill.type).find { it.name == bill.category }
        // The category is found by name in the bill type's list; if no name matches, it stays
        // null, the "select" prompt shows, and saveBill refuses until one is picked.
        updateCategoryText()
        
        // 设置账本
        currentLedger = ledgerDbHelper.getLedgerById(bill.ledgerId)
        // A ledger id with no row leaves currentLedger null, and the label falls back to the
        // default-ledger text.
        updateLedgerText()
        
        // 设置备注
        findViewById<EditText>(R.id.et_note).setText(bill.note)
        
        // 设置收款方
        findViewById<EditText>(R.id.et_payee).setText(bill.payee)
        
        // 设置日期时间
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
        // Parsing the date gives midnight of that day, then hour and minute are copied from the
        // parsed time, e.g. "09:30" sets 9 and 30; these are the same patterns saveBill writes, so
        // a stored bill reads back the same.
        selectedDate.time = dateFormat.parse(bill.date)!!
        val time = timeFormat.parse(bill.time)!!
        selectedDate.set(Calendar.HOUR_OF_DAY, time.hours)
        selectedDate.set(Calendar.MINUTE, time.minutes)
        updateDateTimeText()
    }

    /**
     * 显示账本选择对话框
     */
    private fun showLedgerSelectDialog() {
        val dialogView = layoutInflater.inflate(R.layout.dialog_ledger_select, null)
        val dialog = AlertDialog.Builder(this)
            .setView(dialogView)
            .create()
        dialog.window?.setBackgroundDrawableResource(R.drawable.bg_dialog)

        val rvLedgers = dialogView.findViewById<RecyclerView>(R.id.rv_ledgers)
        val btnAddLedger = dialogView.findViewById<Button>(R.id.btn_add_ledger)

        val ledgers = ledgerDbHelper.getLedgers()
        // 未选择账本时使用默认账本
        if (currentLedger == null) {
            // Opening the dialog with no ledger assigns the default ledger at once, even if the
            // user then dismisses it.
            currentLedger = ledgerDbHelper.getDefaultLedger()
            updateLedgerText()
        }
        
        // Passes -1 as the current id when no ledger exists; picking a row sets the ledger,
        // refreshes the label and closes the dialog.
        val adapter = LedgerAdapter(ledgers, currentLedger?.id ?: -1) { ledger ->
            currentLedger = ledger
            updateLedgerText()
            dialog.dismiss()
        }

        rvLedgers.adapter = adapter
        rvLedgers.layoutManager = LinearLayoutManager(rvLedgers.context)

        btnAddLedger.setOnClickListener {
            // After a successful create, showCreateLedgerDialog reopens this dialog, which reloads
            // getLedgers so the new ledger is listed.
            showCreateLedgerDialog()
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * 显示创建账本对话框
     */
    private fun showCreateLedgerDialog() {
        val dialogView = layoutInflater.inflate(R.layout.dialog_ledger_create, null)
        AlertDialog.Builder(this)
            .setTitle(R.string.ledger_create_title)
            .setView(dialogView)
            .setPositiveButton(R.string.confirm) { dialog, _ ->
                val name = dialogView.findViewById<EditText>(R.id.et_name).text.toString()
                val description = dialogView.findViewById<EditText>(R.id.et_description).text.toString()

                // An empty name saves nothing; a blank description is stored as null.
                if (name.isNotEmpty()) {
                    val ledger = Ledger(
                        name = name,
                        description = description.takeIf { it.isNotEmpty() }
                    )
                    // -1 from createLedger means the insert failed, and in that case the select
                    // dialog is not reopened.
                    if (ledgerDbHelper.createLedger(ledger) != -1L) {
                        dialog.dismiss()
                        showLedgerSelectDialog()
                    }
                }
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    /**
     * 更新账本文本
     */
    private fun updateLedgerText() {
        // A null ledger still shows the default label, but saveBill rejects it.
        findViewById<TextView>(R.id.tv_ledger).text = currentLedger?.name ?: getString(R.string.ledger_default)
    }

    private fun getCategoriesByType(type: Int): List<Category> {
        // Type 1 (income) maps to the true argument, and every other value gets the false list.
        return CategoryDbHelper(this).getCategories(type == 1)
    }

    private fun showCategoryDialog() {
        // Given billType so the offered categories match the current radio choice.
        val dialog = CategorySelectDialog.newInstance(billType)
        dialog.setOnCategorySelectedListener { category ->
            currentCategory = category
            updateCategoryText()
        }
        dialog.show(supportFragmentManager, "category_select")
    }

    private fun updateCategoryText() {
        findViewById<TextView>(R.id.tv_category).text = currentCategory?.name ?: 
            getString(R.string.bill_category_select)
    }

    private fun showDatePicker() {
        DatePickerDialog(
            this,
            { _, year, month, dayOfMonth ->
                selectedDate.set(year, month, dayOfMonth)
                updateDateTimeText()
            },
            selectedDate.get(Calendar.YEAR),
            selectedDate.get(Calendar.MONTH),
            selectedDate.get(Calendar.DAY_OF_MONTH)
        ).show()
    }

    private fun showTimePicker() {
        // The final true argument makes this a 24-hour picker, which matches the "HH:mm" display.
        TimePickerDialog(
            this,
            { _, hourOfDay, minute ->
                selectedDate.set(Calendar.HOUR_OF_DAY, hourOfDay)
                selectedDate.set(Calendar.MINUTE, minute)
                updateDateTimeText()
            },
            selectedDate.get(Calendar.HOUR_OF_DAY),
            selectedDate.get(Calendar.MINUTE),
            true
        ).show()
    }

    private fun updateDateTimeText() {
        // Same patterns as loadBillData and saveBill, so the label shows exactly what will be
        // stored.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
        
        findViewById<TextView>(R.id.tv_date).text = dateFormat.format(selectedDate.time)
        findViewById<TextView>(R.id.tv_time).text = timeFormat.format(selectedDate.time)
    }

    private fun saveBill() {
        try {
            // Checks run in the order ledger, category, amount; the first one that fails shows a
            // toast and stops the save.
            if (currentLedger == null) {
                Toast.makeText(this, "请选择账本", Toast.LENGTH_SHORT).show()
                return
            }
            
            if (currentCategory == null) {
                Toast.makeText(this, "请选择分类", Toast.LENGTH_SHORT).show()
                return
            }
            
            val amount = findViewById<EditText>(R.id.et_amount).text.toString()
            if (amount.isEmpty()) {
                Toast.makeText(this, R.string.bill_amount_empty, Toast.LENGTH_SHORT).show()
                return
            }
            
            // Input such as "12.5" gives 12.5; text that is not a number throws, and the catch
            // below reports it.
            val amountValue = amount.toDouble()
            // If no button is checked, the type falls back to expense (0).
            val type = when (findViewById<RadioGroup>(R.id.rg_type).checkedRadioButtonId) {
                R.id.rb_expense -> 0
                R.id.rb_income -> 1
                else -> 0
            }
            
            val note = findViewById<EditText>(R.id.et_note).text.toString()
            val payee = findViewById<EditText>(R.id.et_payee).text.toString()
            
            // 格式化日期和时间
            val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
            
            val bill = Bill(
                id = billId,
                ledgerId = currentLedger!!.id,
                category = currentCategory!!.name,
                amount = amountValue,
                type = type,
                date = dateFormat.format(selectedDate.time),
                time = timeFormat.format(selectedDate.time),
                note = note.takeIf { it.isNotEmpty() },
                payee = payee.takeIf { it.isNotEmpty() }
            )
            
            // 保存账单
            Log.d("BillEditActivity", "Saving bill: $bill")
            // createBill reports failure as -1, so both branches reduce to a Boolean.
            val success = if (billId > 0) {
                Log.d("BillEditActivity", "Updating existing bill")
                billDbHelper.updateBill(bill)
            } else {
                Log.d("BillEditActivity", "Creating new bill")
                billDbHelper.createBill(bill) != -1L
            }
            Log.d("BillEditActivity", "Save result: $success")
            
            if (success) {
                // 发布账单更新事件
                lifecycleScope.launch {
                    EventBus.publish(EventBus.Event.BillUpdated)
                }
                Toast.makeText(this, R.string.bill_save_success, Toast.LENGTH_SHORT).show()
                finish()
            } else {
                Toast.makeText(this, R.string.bill_save_failed, Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            // This catch covers number parsing and database errors and shows the exception message
            // in a toast.
            Log.e("BillEditActivity", "Error saving bill", e)
            Toast.makeText(this, "保存失败：${e.message}", Toast.LENGTH_SHORT).show()
        }
    }
}
