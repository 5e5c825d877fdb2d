/*
 * Plots each day's net total of income minus expense over the report's date range as a line chart,
 * with a short trend summary below it. onViewCreated finds both views, styles the chart once in
 * setupChart, then draws it through loadData, which here only calls updateChart. While the view is
 * at least started, every BillUpdated event reruns loadData, so chart and summary are rebuilt from
 * the database each time. startDate, endDate, billDbHelper and reportType are not declared in this
 * class.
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
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.valrenia.capybaraledger.R
import com.valrenia.capybaraledger.util.EventBus
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.math.abs
import kotlinx.coroutines.launch

class ReportTrendFragment : BaseReportFragment() {

    private lateinit var lineChart: LineChart
    private lateinit var tvTrendAnalysis: TextView

    companion object {
        /**
         * Stores the enum's name, not its toString label, under "report_type", the same key
         * ReportTypeActivity puts on its intent.
         */
        fun newInstance(reportType: ReportTypeActivity.ReportType): ReportTrendFragment {
            val fragment = ReportTrendFragment()
            val args = Bundle()
            args.putString("report_type", reportType.name)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_report_trend, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        lineChart = view.findViewById(R.id.line_chart)
        tvTrendAnalysis = view.findViewById(R.id.tv_trend_analysis)

        setupChart()
        loadData()

        // 监听账单变化事件
        viewLifecycleOwner.lifecycleScope.launch {
            // The collection is cancelled when the view drops below STARTED and restarted when it
            // returns, so no redraw runs while the view is stopped.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                EventBus.events.collect { event ->
                    when (event) {
                        is EventBus.Event.BillUpdated -> {
                            // 数据有变化时，重新刷新
                            loadData()
                        }
                    }
                }
            }
        }
    }

    override fun loadData() {
        updateChart()
    }

    private fun setupChart() {
        lineChart.description.isEnabled = false
        lineChart.setDrawGridBackground(false)
        lineChart.legend.isEnabled = true
        lineChart.xAxis.setDrawGridLines(false)
        lineChart.axisRight.isEnabled = false
    }

    private fun updateChart() {
        val entries = mutableListOf<Entry>()
        // Bills are grouped by this month-day text, which serves as both the map key and the
        // x-axis label.
        val dateFormat = SimpleDateFormat("MM-dd", Locale.getDefault())
        // The date column holds "yyyy-MM-dd" text, so it is parsed rather than read as a number.
        val billDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        
        // 计算每日收支总额
        val dailyTotals = mutableMapOf<String, Double>()
        val cursor = billDbHelper.queryBillsByDateRange(
            startDate.time,
            endDate.time
        )

        // use closes the cursor even if a column lookup or parse throws; a null cursor leaves
        // dailyTotals empty.
        cursor?.use {
            if (it.moveToFirst()) {
                do {
                    val amount = it.getDouble(it.getColumnIndexOrThrow("amount"))
                    val type = it.getInt(it.getColumnIndexOrThrow("type"))
                    val date = billDateFormat.parse(it.getString(it.getColumnIndexOrThrow("date")))
                    val dateStr = dateFormat.format(date)
                    
                    // A day seen for the first time starts at zero; an income of 100 and an
                    // expense of 30 on 03-05 leave 70 under "03-05".
                    val currentTotal = dailyTotals[dateStr] ?: 0.0
                    // type 0 是支出，记为负值
                    dailyTotals[dateStr] = currentTotal + if (type == 0) -amount else amount
                } while (it.moveToNext())
            }
        }
        
        // 转换为图表数据
        dailyTotals.entries.forEachIndexed { index, entry ->
            entries.add(Entry(index.toFloat(), entry.value.toFloat()))
        }
        
        // Each point's x is the index of its day in date order (the query's order, which the
        // labels follow too), not a timestamp, so days without bills leave no gap.
        val dataSet = LineDataSet(entries, "收支趋势")
        dataSet.color = resources.getColor(R.color.primary, null)
        dataSet.setCircleColor(resources.getColor(R.color.primary, null))
        dataSet.valueTextSize = 12f
        dataSet.lineWidth = 2f
        dataSet.circleRadius = 4f
        
        lineChart.data = LineData(dataSet)
        lineChart.xAxis.valueFormatter = IndexAxisValueFormatter(dailyTotals.keys.toList())
        lineChart.xAxis.labelRotationAngle = -45f
        lineChart.xAxis.position = XAxis.XAxisPosition.BOTTOM
        // Each bound moves outward by a tenth of its own magnitude: a lowest point of -50 gives
        // -55, and one of 40 gives 36; with no entries both bounds become 0.
        lineChart.axisLeft.axisMinimum = entries.minByOrNull { it.y }?.y?.let { it - abs(it * 0.1f) } ?: 0f
        // A highest point of 200 gives an axis maximum of 220.
        lineChart.axisLeft.axisMaximum = entries.maxByOrNull { it.y }?.y?.let { it + abs(0.1f * it) } ?: 0f
        lineChart.invalidate()
        
        // 更新分析文本
        val netTotal = dailyTotals.values.sum()
        val averageDaily = netTotal / dailyTotals.size
        // Only the first and last days are compared, so totals 70, -20, 90 read as rising despite
        // the dip; fewer than two days reads as flat.
        val trend = if (entries.size >= 2 && entries.last().y > entries.first().y) "上升" else if (entries.size >= 2 && entries.last().y < entries.first().y) "下降" else "平稳"
        
        tvTrendAnalysis.text = """
            在${reportType}内，您的收支趋势呈${trend}趋势。
            平均每日收支：${"%.2f".format(averageDaily)}元
            总收支：${"%.2f".format(netTotal)}元
        """.trimIndent()
    }
}
