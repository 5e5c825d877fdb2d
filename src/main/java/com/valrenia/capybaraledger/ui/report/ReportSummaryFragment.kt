/*
 * Shows an income and expense summary and savings advice for the date range and report type
 * inherited from the base report fragment. After the view is created, loadData fills both text
 * views from the bill database. A coroutine tied to the view lifecycle then re-runs loadData on
 * each BillUpdated event while the view is at least STARTED. updateSummary and updateSuggestions
 * each run their own query over the same range and count type 0 rows as expense and any other type
 * as income.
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
import kotlinx.coroutines.launch

class ReportSummaryFragment : BaseReportFragment() {
    private lateinit var tvSummary: TextView
    private lateinit var tvSuggestions: TextView

    companion object {
        /**
         * Stores the enum constant's name string under the "report_type" argument key, so the
         * fragment can be rebuilt from its arguments alone.
         */
        fun newInstance(reportType: ReportTypeActivity.ReportType): ReportSummaryFragment {
            return ReportSummaryFragment().apply {
                arguments = Bundle().apply {
                    putString("report_type", reportType.name)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_report_summary, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // These lateinit views must be bound before loadData below, since both update methods
        // write to them and would throw if they were unset.
        tvSummary = view.findViewById(R.id.tv_summary)
        tvSuggestions = view.findViewById(R.id.tv_suggestions)

        // The initial load happens once here, and the collector below only reacts to events that
        // arrive later.
        loadData()

        // 使用带生命周期感知的协程
        viewLifecycleOwner.lifecycleScope.launch {
            // repeatOnLifecycle cancels the collection when the view drops below STARTED and
            // restarts it on return, so reloads are not applied while the view is stopped.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // 订阅账单更新事件
                EventBus.events.collect { event ->
                    when (event) {
                        is EventBus.Event.BillUpdated -> loadData()
                    }
                }
            }
        }
    }

    /**
     * Sums the range's expense and income and groups expense by category to find the largest
     * category. For example, food 60 and rent 140 give a total expense of 200, top category rent,
     * and a share of 140 / 200 * 100 = 70.0%. With no expense rows the map is empty, so the text
     * shows 无 and 0.0%, and the zero check avoids dividing by zero.
     */
    private fun updateSummary() {
        var totalExpense = 0.0
        var totalIncome = 0.0
        val categoryExpenses = mutableMapOf<String, Double>()

        // 查询账单数据
        billDbHelper.queryBillsByDateRange(
            startDate.time,
            endDate.time
        )?.use { cursor ->
            if (cursor.moveToFirst()) {
                do {
                    // getColumnIndexOrThrow throws if the cursor lacks the column instead of
                    // returning -1.
                    val amount = cursor.getDouble(cursor.getColumnIndexOrThrow("amount"))
                    val type = cursor.getInt(cursor.getColumnIndexOrThrow("type"))
                    val category = cursor.getString(cursor.getColumnIndexOrThrow("category"))

                    // 类型 0 为支出
                    if (type == 0) {
                        totalExpense += amount
                        categoryExpenses[category] = (categoryExpenses[category] ?: 0.0) + amount
                    } else {
                        totalIncome += amount
                    }
                } while (cursor.moveToNext())
            }
        }

        // 找出支出最多的分类
        val maxExpenseCategory = categoryExpenses.maxByOrNull { it.value }

        // 更新总结信息
        tvSummary.text = """
            ${reportType}收支总结：
            
            总收入：${String.format("%.2f", totalIncome)}元
            总支出：${String.format("%.2f", totalExpense)}元
            结余：${String.format("%.2f", totalIncome - totalExpense)}元
            
            支出最多的分类是：${maxExpenseCategory?.key ?: "无"}
            金额：${String.format("%.2f", maxExpenseCategory?.value ?: 0.0)}元
            占总支出的${String.format("%.1f", if (totalExpense != 0.0) (maxExpenseCategory?.value ?: 0.0) / totalExpense * 100 else 0.0)}%
        """.trimIndent()
    }

    private fun updateSuggestions() {
        var totalExpense = 0.0
        var totalIncome = 0.0

        // 查询账单数据
        billDbHelper.queryBillsByDateRange(
            startDate.time,
            endDate.time
        )?.use { cursor ->
            if (cursor.moveToFirst()) {
                do {
                    val amount = cursor.getDouble(cursor.getColumnIndexOrThrow("amount"))
                    val type = cursor.getInt(cursor.getColumnIndexOrThrow("type"))

                    if (type == 0) {
                        totalExpense += amount
                    } else {
                        totalIncome += amount
                    }
                } while (cursor.moveToNext())
            }
        }

        // 计算储蓄率
        val savingRate = (totalIncome - totalExpense) / totalIncome * 100

        // 生成建议
        val suggestions = when {
            totalIncome == 0.0 -> "暂无收入记录，建议开始记录您的收入。"
            savingRate < 0 -> "当前支出超出收入，建议：\n1. 控制支出，避免超支\n2. 仔细审查支出项目，减少不必要开支\n3. 考虑增加收入来源"
            savingRate < 20 -> "当前储蓄率较低，建议：\n1. 尽量增加储蓄\n2. 控制非必要支出\n3. 制定合理的预算计划"
            else -> "您的财务状况良好，建议：\n1. 继续保持良好的消费习惯\n2. 考虑进行合理的投资理财\n3. 定期检查收支情况，适时调整预算"
        }

        tvSuggestions.text = suggestions
    }

    /**
     * Each call runs its own range query, so one reload reads the bills twice.
     */
    override fun loadData() {
        updateSummary()
        updateSuggestions()
    }
}
