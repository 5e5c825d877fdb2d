/*
 * Shows category breakdowns of expense and income as two pie charts for the report period held by
 * the base fragment. Once the view exists, the charts are looked up and styled, then loadData
 * queries billDbHelper separately for each chart and rebuilds its data set. A coroutine bound to
 * the view lifecycle listens on EventBus and reruns loadData whenever a bill update event arrives
 * while the view is at least started.
 */
package com.valrenia.capybaraledger.ui.report

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.PercentFormatter
import com.github.mikephil.charting.utils.ColorTemplate
import com.valrenia.capybaraledger.R
import com.valrenia.capybaraledger.util.EventBus
import kotlinx.coroutines.launch

class ReportCategoryFragment : BaseReportFragment() {

    /**
     * Both charts are assigned in onViewCreated, and touching them earlier throws, so
     * setupPieCharts and loadData must run after the lookups.
     */
    private lateinit var pieChartExpense: PieChart
    private lateinit var pieChartIncome: PieChart

    companion object {
        /**
         * Stores the enum constant's name under the key report_type in the arguments bundle, which
         * the system restores if the fragment is recreated.
         */
        fun newInstance(reportType: ReportTypeActivity.ReportType): ReportCategoryFragment {
            val fragment = ReportCategoryFragment()
            val args = Bundle()
            args.putString("report_type", reportType.name)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_report_category, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        pieChartExpense = view.findViewById(R.id.pie_chart_expense)
        pieChartIncome = view.findViewById(R.id.pie_chart_income)

        setupPieCharts()
        loadData()

        // repeatOnLifecycle cancels collection when the view drops below STARTED and starts a
        // fresh collection on return, and the view-scoped launch ends it when the view is
        // destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                EventBus.events.collect { event ->
                    if (event is EventBus.Event.BillUpdated) {
                        loadData()
                    }
                }
            }
        }
    }

    private fun setupPieCharts() {
        // 配置支出饼图
        pieChartExpense.apply {
            description.isEnabled = false
            // Percent mode rescales each slice to its share of the total, so amounts 30 and 90
            // display as 25 and 75 before the formatter appends the percent sign.
            setUsePercentValues(true)
            setDrawEntryLabels(true)
            legend.isEnabled = true
            isRotationEnabled = true
            // 设置中心文本
            setCenterText("支出分类")
            setCenterTextSize(16f)
        }

        // 配置收入饼图
        pieChartIncome.apply {
            description.isEnabled = false
            setUsePercentValues(true)
            setDrawEntryLabels(true)
            legend.isEnabled = true
            isRotationEnabled = true
            // 设置中心文本
            setCenterText("收入分类")
            setCenterTextSize(16f)
        }
    }

    override fun loadData() {
        // 加载分类统计
        updateExpenseChart()
        updateIncomeChart()
    }

    private fun updateExpenseChart() {
        // The final argument selects the kind of bill: this chart passes 0 and the income chart
        // passes 1. Each returned pair becomes one slice, with its amount narrowed to Float.
        val categoryAmounts = billDbHelper.getCategoryStatistics(startDate.time, endDate.time, 0)
        val entries = ArrayList<PieEntry>()
        categoryAmounts.forEach { (category, amount) ->
            entries.add(PieEntry(amount.toFloat(), category))
        }

        // With no categories, the old data is cleared so that a pie from an earlier period does
        // not stay on screen.
        if (entries.isEmpty()) {
            pieChartExpense.clear()
            pieChartExpense.setNoDataText("暂无支出数据")
            return
        }

        val dataSet = PieDataSet(entries, "支出分类").apply {
            // The library picks colors by slice index modulo palette size, so extra categories
            // reuse colors.
            colors = ColorTemplate.MATERIAL_COLORS.toList()
            valueTextSize = 12f
            valueFormatter = PercentFormatter(pieChartExpense)
        }

        val pieData = PieData(dataSet)

        pieChartExpense.apply {
            data = pieData
            setUsePercentValues(true)
            description.isEnabled = false
            centerText = "支出分类"
            invalidate() // 刷新显示图表
        }
    }

    private fun updateIncomeChart() {
        // Same flow as updateExpenseChart, with type 1 and the pastel palette.
        val categoryAmounts = billDbHelper.getCategoryStatistics(startDate.time, endDate.time, 1)
        val entries = ArrayList<PieEntry>()
        categoryAmounts.forEach { (category, amount) ->
            entries.add(PieEntry(amount.toFloat(), category))
        }

        if (entries.isEmpty()) {
            pieChartIncome.clear()
            pieChartIncome.setNoDataText("暂无收入数据")
            return
        }

        val dataSet = PieDataSet(entries, "收入分类").apply {
            colors = ColorTemplate.PASTEL_COLORS.toList()
            valueTextSize = 12f
            valueFormatter = PercentFormatter(pieChartIncome)
        }

        val pieData = PieData(dataSet)

        pieChartIncome.apply {
            data = pieData
            setUsePercentValues(true)
            description.isEnabled = false
            centerText = "收入分类"
            invalidate() // 刷新显示图表
        }
    }
}
