/*
 * Draws a line chart of one month's bills for a ledger, with one point per day and a monthly total
 * below it. Bills come from BillDbHelper by month and ledger id. updateData stores the ledger and
 * month and passes the bill list to updateChart. updateChart reads the selected type button to
 * choose the expense, income or balance series, its colour and the total. The type buttons and
 * refreshData reload bills from the database using the stored ledger and month, so they do nothing
 * until updateData has run.
 */
package com.valrenia.capybaraledger.ui.statistics

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.valrenia.capybaraledger.R
import com.valrenia.capybaraledger.data.db.BillDbHelper
import com.valrenia.capybaraledger.data.model.Bill
import com.valrenia.capybaraledger.data.model.Ledger
import java.util.Calendar

class StatisticsTrendFragment : Fragment() {

    private lateinit var lineChart: LineChart
    private lateinit var tvMonthAmount: TextView
    private lateinit var btnExpense: TextView
    private lateinit var btnIncome: TextView
    private lateinit var btnBalance: TextView
    private lateinit var billDbHelper: BillDbHelper
    /**
     * Stays null until updateData runs, and stays null if it is given a null ledger; either way
     * the type buttons and refreshData skip loading.
     */
    private var currentLedger: Ledger? = null
    private var currentMonth: Calendar? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_statistics_trend, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        billDbHelper = BillDbHelper(requireContext())

        // 获取视图引用
        lineChart = view.findViewById(R.id.line_chart)
        tvMonthAmount = view.findViewById(R.id.tv_month_amount)
        btnExpense = view.findViewById(R.id.btn_expense)
        btnIncome = view.findViewById(R.id.btn_income)
        btnBalance = view.findViewById(R.id.btn_balance)

        // 设置折线图
        setupLineChart()
        
        // 设置类型切换按钮
        setupTypeButtons()
        
        // 获取父 Fragment 的当前账本和月份
        val parentFragment = parentFragment as? StatisticsFragment
        // Only a StatisticsFragment parent supplies the first ledger and month; under any other
        // parent the chart keeps its no-data text until updateData is called.
        parentFragment?.let {
            updateData(it.getCurrentLedger(), it.getCurrentMonth())
        }
    }

    private fun setupLineChart() {
        lineChart.apply {
            description.isEnabled = false
            legend.isEnabled = false
            setTouchEnabled(true)
            isScaleEnabled = true
            setPinchZoom(true)
            setNoDataText("加载中...")

            // 设置X轴
            xAxis.apply {
                position = XAxis.XAxisPosition.BOTTOM
                setDrawGridLines(false)
                // Chart x values are the day numbers 1 to 31, so 5f is labelled "5日".
                valueFormatter = object : ValueFormatter() {
                    override fun getFormattedValue(value: Float): String {
                        return "${value.toInt()}日"
                    }
                }
            }

            // 设置Y轴
            axisLeft.apply {
                setDrawGridLines(true)
                // Prints the raw float after the yen sign, without the two-decimal format the
                // total uses, so 12.5f shows as "¥12.5".
                valueFormatter = object : ValueFormatter() {
                    override fun getFormattedValue(value: Float): String {
                        return "¥${value}"
                    }
                }
            }

            // 隐藏右侧Y轴
            axisRight.isEnabled = false
        }
    }

    private fun setupTypeButtons() {
        // 默认选中支出
        btnExpense.isSelected = true
        
        // All three buttons share this listener. It marks the clicked button selected, then
        // queries the database again for the stored month instead of reusing an earlier list.
        val typeClickListener = View.OnClickListener { view ->
            updateTypeSelection(view)
            currentLedger?.let { ledger ->
                currentMonth?.let { month ->
                    val bills = billDbHelper.getBillsByMonth(month, ledger.id)
                    updateChart(bills)
                }
            }
        }
        
        btnExpense.setOnClickListener(typeClickListener)
        btnIncome.setOnClickListener(typeClickListener)
        btnBalance.setOnClickListener(typeClickListener)
    }

    /**
     * Only the clicked button stays selected, and getCurrentType reads that selection back as the
     * chart type.
     */
    private fun updateTypeSelection(selectedView: View) {
        btnExpense.isSelected = selectedView == btnExpense
        btnIncome.isSelected = selectedView == btnIncome
        btnBalance.isSelected = selectedView == btnBalance
    }

    /**
     * Maps the selection to 0 for expense, 1 for income and 2 for balance; with no button selected
     * it falls back to 0.
     */
    private fun getCurrentType(): Int {
        return when {
            btnExpense.isSelected -> 0
            btnIncome.isSelected -> 1
            btnBalance.isSelected -> 2
            else -> 0
        }
    }

    fun updateData(ledger: Ledger?, month: Calendar) {
        currentLedger = ledger
        // Keeps a clone, so later changes to the caller's Calendar don't move the stored month.
        currentMonth = month.clone() as Calendar

        // 从数据库获取账单数据
        val bills = ledger?.let {
            // A null ledger gives an empty list, so the chart still shows 31 zero points and the
            // total is zero.
            billDbHelper.getBillsByMonth(month, it.id)
        } ?: emptyList()
        updateChart(bills)
    }

    private fun updateChart(bills: List<Bill>) {
        val entries = when (getCurrentType()) {
            0 -> getDailyEntries(bills, 0) // 支出
            1 -> getDailyEntries(bills, 1) // 收入
            else -> getBalanceEntries(bills) // 收支
        }

        // The label is empty because setupLineChart turns the legend off.
        val dataSet = LineDataSet(entries, "").apply {
            color = when (getCurrentType()) {
                0 -> requireContext().getColor(R.color.chart_expense)
                1 -> requireContext().getColor(R.color.chart_income)
                else -> requireContext().getColor(R.color.chart_balance)
            }
            setDrawCircles(true)
            setDrawValues(false)
            lineWidth = 2f
        }

        lineChart.data = LineData(dataSet)
        lineChart.invalidate()

        // 更新底部合计
        val total = when (getCurrentType()) {
            // Expense is negated so it shows with a minus sign, e.g. bills of 30 and 20 give
            // "¥-50.00"; subtracting from 0.0 keeps a month without expense at "¥0.00", not
            // "¥-0.00". Balance treats type 1 as plus and every other type as minus.
            0 -> 0.0 - bills.filter { it.type == 0 }.sumOf { it.amount }
            1 -> bills.filter { it.type == 1 }.sumOf { it.amount }
            else -> bills.sumOf { if (it.type == 1) it.amount else -it.amount }
        }
        // Formats to two decimals in the default locale; the text colour follows the same type as
        // the line.
        tvMonthAmount.text = String.format("¥%.2f", total)
        tvMonthAmount.setTextColor(
            when (getCurrentType()) {
                0 -> requireContext().getColor(R.color.chart_expense)
                1 -> requireContext().getColor(R.color.chart_income)
                else -> requireContext().getColor(R.color.chart_balance)
            }
        )
    }

    private fun getDailyEntries(bills: List<Bill>, type: Int): List<Entry> {
        val typeBills = bills.filter { it.type == type }
        // The day is the third dash-separated part of the date, so a date ending "-07" groups
        // under 7. Bills of 12.5 and 7.5 on that day become one point, (7, 20.0).
        val dailyAmounts = typeBills.groupBy { 
            it.date.split("-")[2].toInt() 
        }.mapValues { (_, dayBills) ->
            dayBills.sumOf { it.amount }
        }

        val entries = mutableListOf<Entry>()
        // Every month gets 31 points, and any day without bills of this type is plotted as 0,
        // including days past the month's end.
        val daysInMonth = 31 // 假设最多31天

        for (day in 1..daysInMonth) {
            entries.add(Entry(day.toFloat(), dailyAmounts[day]?.toFloat() ?: 0f))
        }

        return entries
    }

    /**
     * Groups by day like getDailyEntries, but over all bills: type 1 adds and every other type
     * subtracts. Income of 100 and expense of 40 on one day plot as 60.
     */
    private fun getBalanceEntries(bills: List<Bill>): List<Entry> {
        val dailyBalance = bills.groupBy { 
            it.date.split("-")[2].toInt() 
        }.mapValues { (_, dayBills) ->
            dayBills.sumOf { if (it.type == 1) it.amount else -it.amount }
        }

        val entries = mutableListOf<Entry>()
        val daysInMonth = 31 // 假设最多31天

        for (day in 1..daysInMonth) {
            entries.add(Entry(day.toFloat(), dailyBalance[day]?.toFloat() ?: 0f))
        }

        return entries
    }

    /**
     * Reruns updateData with the stored ledger and month. It does nothing before the first
     * updateData, or after one that was given a null ledger.
     */
    fun refreshData() {
        currentLedger?.let { ledger ->
            currentMonth?.let { month ->
                updateData(ledger, month)
            }
        }
    }
}
