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

import java.util.Calendar

/**
 * 预算页面：选择周/月/季/年，设置该周期的预算，显示已用（该周期的支出）和剩余。
 */
class BudgetActivity : AppCompatActivity() {

    private lateinit var budgetDbHelper: BudgetDbHelper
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

        findViewById<View>(R.id.btn_back).setOnClickListener { finish() }
        findViewById<View>(R.id.btn_set_budget).setOnClickListener { showSetBudgetDialog() }
        typeTabs.forEach { (type, id) ->
            findViewById<TextView>(id).setOnClickListener {
                budgetType = type
                loadBudget()
            }
        }

        loadBudget()
    }

    override fun onResume() {
        super.onResume()
        // 从记账页面返回时刷新已用金额
        loadBudget()
    }

    private fun loadBudget() {
        typeTabs.forEach { (type, id) ->
            val tab = findViewById<TextView>(id)
            tab.isSelected = type == budgetType
            tab.setTextColor(getColor(if (tab.isSelected) R.color.primary else R.color.text_secondary))
        }

        val (startTime, endTime) = getPeriod(budgetType)
        val budget = budgetDbHelper.getCurrentBudget(UserManager.getCurrentUser()?.id, budgetType)
        val used = BillDbHelper(this).getExpenseAmount(startTime, endTime)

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
     * 本周、本月、本季度或本年的起止时间（毫秒），结束为下一周期开始前 1 毫秒。
     */
    private fun getPeriod(type: Int): Pair<Long, Long> {
        val start = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        val (field, count) = when (type) {
            Budget.TYPE_WEEKLY -> {
                start.set(Calendar.DAY_OF_WEEK, start.firstDayOfWeek)
                Calendar.DAY_OF_YEAR to 7
            }
            Budget.TYPE_MONTHLY -> {
                start.set(Calendar.DAY_OF_MONTH, 1)
                Calendar.MONTH to 1
            }
            Budget.TYPE_QUARTERLY -> {
                start.set(Calendar.DAY_OF_MONTH, 1)
                start.set(Calendar.MONTH, start.get(Calendar.MONTH) / 3 * 3)
                Calendar.MONTH to 3
            }
            else -> {
                start.set(Calendar.DAY_OF_YEAR, 1)
                Calendar.YEAR to 1
            }
        }
        val end = (start.clone() as Calendar).apply { add(field, count) }
        return start.timeInMillis to end.timeInMillis - 1
    }
}
