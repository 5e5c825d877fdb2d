/*
 * Shows the expense, income and balance totals for the inherited date range, plus a label for that
 * range. onViewCreated binds the text views, loads once, then reloads whenever a BillUpdated event
 * arrives while the view is at least STARTED. loadData sums bill amounts by type from
 * billDbHelper's cursor and fades the three totals in one after another. newInstance stores the
 * report type's name under "report_type" in the arguments.
 */
package com.valrenia.capybaraledger.ui.report

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.valrenia.capybaraledger.R
import com.valrenia.capybaraledger.util.EventBus
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.launch

class ReportOverviewFragment : BaseReportFragment() {

    /**
     * Bound in onViewCreated before the first loadData call; loadData reading them earlier would
     * throw UninitializedPropertyAccessException.
     */
    private lateinit var tvExpense: TextView
    private lateinit var tvIncome: TextView
    private lateinit var tvBalance: TextView
    private lateinit var tvDateRange: TextView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_report_overview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        tvExpense = view.findViewById(R.id.tv_expense)
        tvIncome = view.findViewById(R.id.tv_income)
        tvBalance = view.findViewById(R.id.tv_balance)
        tvDateRange = view.findViewById(R.id.tv_date_range)

        // Fills the screen at once instead of waiting for the first event.
        loadData()

        // 监听账单更新事件
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view falls below STARTED and restarts when it is started
            // again, so reloads only touch views of a started view.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                EventBus.events.collect { event ->
                    if (event is EventBus.Event.BillUpdated) {
                        loadData()
                    }
                }
            }
        }
    }

    override fun loadData() {
        // 显示日期范围
        val format = SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault())
        val dateRangeText = "${format.format(startDate.time)} - ${format.format(endDate.time)}"
        tvDateRange.text = dateRangeText

        // 统计日期范围内的数据
        var totalExpense = 0.0
        var totalIncome = 0.0

        // A null cursor skips the loop, leaving both totals at 0.0 so every field shows 0.00.
        val cursor = billDbHelper.queryBillsByDateRange(startDate.time, endDate.time)
        cursor?.use { c ->
            if (c.moveToFirst()) {
                // moveToFirst is false for an empty result, so the do-while body never runs on a
                // row that does not exist.
                do {
                    val amount = c.getDouble(c.getColumnIndexOrThrow("amount"))
                    val type = c.getInt(c.getColumnIndexOrThrow("type"))
                    // 0 为支出，1 为收入
                    when (type) {
                        0 -> totalExpense += amount
                        1 -> totalIncome += amount
                    }
                } while (c.moveToNext())
            }
        }

        // For example income 300.0 and expense 120.5 give 179.5, shown as 179.50; it is negative
        // when expenses exceed income.
        val totalBalance = totalIncome - totalExpense

        // 更新UI
        tvExpense.text = String.format("%.2f", totalExpense)
        tvIncome.text = String.format("%.2f", totalIncome)
        tvBalance.text = String.format("%.2f", totalBalance)

        // 添加淡入动画
        tvExpense.alpha = 0f
        tvIncome.alpha = 0f
        tvBalance.alpha = 0f

        tvExpense.animate().alpha(1f).setDuration(500).start()
        tvIncome.animate().alpha(1f).setDuration(500).setStartDelay(200).start()
        // Expense starts at 0 ms, income at 200 ms and balance at 400 ms, each taking 500 ms, so
        // the last one is fully shown at 900 ms.
        tvBalance.animate().alpha(1f).setDuration(500).setStartDelay(400).start()
    }

    companion object {
        fun newInstance(reportType: ReportTypeActivity.ReportType): ReportOverviewFragment {
            val fragment = ReportOverviewFragment()
            val args = Bundle().apply {
                putString("report_type", reportType.name)
            }
            fragment.arguments = args
            return fragment
        }
    }
}
