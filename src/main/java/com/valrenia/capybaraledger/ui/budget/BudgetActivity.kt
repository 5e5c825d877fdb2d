/*
 * Shows and edits the budget for the current week, month, quarter or year. The period bounds come
 * from the report screens' currentPeriod, so budget type numbers must keep the order of
 * ReportType. loadBudget redraws the tabs and the three amounts. It runs on every resume, on each
 * tab tap and after each save, so the used amount follows bills added elsewhere.
 */
package com.valrenia.capybaraledger.ui.budget

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.valrenia.capybaraledger.R
import com.valrenia.capybaraledger.data.UserManager
import com.valrenia.capybaraledger.data.db.BillDbHelper
import com.valrenia.capybaraledger.data.db.BudgetDbHelper
import com.valrenia.capybaraledger.data.model.Budget
import com.valrenia.capybaraledger.ui.report.BaseReportFragment
import com.valrenia.capybaraledger.ui.report.ReportTypeActivity


/**
 * 预算页面：选择周/月/季/年，设置该周期的预算，显示已用（该周期的支出）和剩余。
 */
class BudgetActivity : AppCompatActivity() {

    /**
     * Both helpers are made in onCreate, which always runs before the first loadBudget in
     * onResume.
     */
    private lateinit var budgetDbHelper: BudgetDbHelper
    private lateinit var billDbHelper: BillDbHelper
    /**
     * Starts on the monthly tab; any tab tap overwrites it.
     */
    private var budgetType = Budget.TYPE_MONTHLY

    /** 周期标签与预算类型一一对应 */
    private val typeTabs = mapOf(
        Budget.TYPE_WEEKLY to R.id.tv_weekly,
        Budget.TYPE_MONTHLY to R.id.tv_monthly,
        Budget.TYPE_QUARTERLY to R.id.tv_quarterly,
        Budget.TYPE_YEARLY to R.id.tv_yearly
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_budget)

        budgetDbHelper = BudgetDbHelper(this)
        billDbHelper = BillDbHelper(this)

        findViewById<View>(R.id.btn_back).setOnClickListener { finish() }
        findViewById<View>(R.id.btn_set_budget).setOnClickListener { showSetBudgetDialog() }
        typeTabs.forEach { (type, id) ->
            findViewById<TextView>(id).setOnClickListener {
                budgetType = type
                loadBudget()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // 打开页面及从记账页面返回时刷新已用金额
        loadBudget()
    }

    private fun loadBudget() {
        typeTabs.forEach { (type, id) ->
            val tab = findViewById<TextView>(id)
            tab.isSelected = type == budgetType
            tab.setTextColor(getColor(if (tab.isSelected) R.color.primary else R.color.text_secondary))
        }

        val (startTime, endTime) = getPeriod(budgetType)
        // The user id is null when no user has been saved, and it is passed on as null.
        val budget = budgetDbHelper.getCurrentBudget(UserManager.getCurrentUser()?.id, budgetType)
        // The spent amount depends only on the period bounds passed here.
        val used = billDbHelper.getExpenseAmount(startTime, endTime)

        // With a budget of 1000 and 250.5 spent, total shows 1000.00 and remaining shows 749.50.
        // Overspending gives a negative remainder. With no budget, both lines show not_set while
        // used still shows the spent amount.
        findViewById<TextView>(R.id.tv_total_budget).text = getString(
            R.string.budget_total,
            budget?.let { String.format("%.2f", it.amount) } ?: getString(R.string.not_set)
        )
        findViewById<TextView>(R.id.tv_used_budget).text = getString(R.string.budget_used, used)
        findViewById<TextView>(R.id.tv_remaining_budget).text = getString(
            R.string.budget_remaining,
            budget?.let { String.format("%.2f", it.amount - used) } ?: getString(R.string.not_set)
        )
    }

    private fun showSetBudgetDialog() {
        val dialogView = layoutInflater.inflate(R.layout.dialog_set_budget, null)
        val etAmount = dialogView.findViewById<EditText>(R.id.et_amount)

        AlertDialog.Builder(this)
            .setTitle(R.string.budget_set_title)
            .setView(dialogView)
            .setPositiveButton(R.string.dialog_confirm) { _, _ ->
                val amount = etAmount.text.toString().toDoubleOrNull()
                if (amount == null) {
                    Toast.makeText(this, R.string.bill_amount_empty, Toast.LENGTH_SHORT).show()
                } else {
                    saveBudget(amount)
                }
            }
            .setNegativeButton(R.string.dialog_cancel, null)
            .show()
    }

    /**
     * 本周期已有预算则更新金额，否则新建。
     */
    private fun saveBudget(amount: Double) {
        val userId = UserManager.getCurrentUser()?.id
        val (startTime, endTime) = getPeriod(budgetType)
        val current = budgetDbHelper.getCurrentBudget(userId, budgetType)
        // createBudget signals failure with -1, while updateBudget reports a Boolean. copy keeps
        // the existing row's id and period bounds.
        val success = if (current == null) {
            budgetDbHelper.createBudget(
                Budget(userId = userId, type = budgetType, amount = amount, startTime = startTime, endTime = endTime)
            ) != -1L
        } else {
            budgetDbHelper.updateBudget(current.copy(amount = amount))
        }
        Toast.makeText(
            this,
            if (success) R.string.budget_save_success else R.string.budget_save_failed,
            Toast.LENGTH_SHORT
        ).show()
        loadBudget()
    }

    /**
     * 本周、本月、本季度或本年的起止时间（毫秒），与报表的周期相同；预算类型依次对应报表类型。
     */
    private fun getPeriod(type: Int): Pair<Long, Long> {
        // The type indexes ReportType.values(), so TYPE_QUARTERLY (2) picks the third entry; a
        // value outside 0 to 3 throws.
        val (start, end) = BaseReportFragment.currentPeriod(ReportTypeActivity.ReportType.values()[type])
        return start.timeInMillis to end.timeInMillis
    }
}
