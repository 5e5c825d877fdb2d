/*
 * Shows one month's bills for a ledger as a category ranking, in a pie chart and a RecyclerView
 * list, filtered to expense or income by a radio group. The parent StatisticsFragment, or any
 * caller, passes a ledger and month to updateData. updateData reads the bills from BillDbHelper
 * and hands them to updateUI. The type listener and refreshData repeat that load using the stored
 * currentLedger and currentMonth. updateUI switches between the content and empty views, sums
 * amounts per category and sorts them, then gives the same sorted list to both the chart and a new
 * RankAdapter. onViewCreated must bind the views before any update call, because every view field
 * is lateinit.
 */
package com.valrenia.capybaraledger.ui.statistics

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.valrenia.capybaraledger.R
import com.valrenia.capybaraledger.data.db.BillDbHelper
import com.valrenia.capybaraledger.data.model.Bill
import com.valrenia.capybaraledger.data.model.Ledger
import java.util.Calendar

class StatisticsRankFragment : Fragment() {

    private lateinit var billDbHelper: BillDbHelper
    private lateinit var pieChart: PieChart
    private lateinit var rgType: RadioGroup
    private lateinit var layoutSelectedInfo: LinearLayout
    private lateinit var tvSelectedCategory: TextView
    private lateinit var tvSelectedAmount: TextView
    private lateinit var rvRank: RecyclerView
    
    private lateinit var contentView: View
    private lateinit var emptyView: View

    /**
     * Both fields stay null until updateData runs. While either is null, the type listener and
     * refreshData do nothing.
     */
    private var currentLedger: Ledger? = null
    private var currentMonth: Calendar? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_statistics_rank, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        billDbHelper = BillDbHelper(requireContext())
        
        pieChart = view.findViewById(R.id.pie_chart)
        rgType = view.findViewById(R.id.rg_type)
        layoutSelectedInfo = view.findViewById(R.id.layout_selected_info)
        tvSelectedCategory = view.findViewById(R.id.tv_selected_category)
        tvSelectedAmount = view.findViewById(R.id.tv_selected_amount)
        rvRank = view.findViewById(R.id.rv_rank)
        
        contentView = view.findViewById(R.id.content_view)
        emptyView = view.findViewById(R.id.ll_empty_view)

        setupPieChart()
        setupRecyclerView()
        
        // Switching type queries the database again instead of caching the last bills, so the
        // chart always reflects what is currently stored.
        rgType.setOnCheckedChangeListener { _, _ ->
            // Reload data with new type
            currentLedger?.let { ledger ->
                currentMonth?.let { month ->
                    val bills = billDbHelper.getBillsByMonth(month, ledger.id)
                    updateUI(bills)
                }
            }
        }

        // Initial data load if parent has it
        (parentFragment as? StatisticsFragment)?.let {
            // If the parent is not a StatisticsFragment, nothing loads here and the views keep
            // their inflated state until updateData is called.
            updateData(it.getCurrentLedger(), it.getCurrentMonth())
        }
    }

    private fun setupPieChart() {
        pieChart.description.isEnabled = false
        pieChart.setDrawEntryLabels(false) // Disable default labels
        pieChart.setDrawCenterText(false)
        
        val legend = pieChart.legend
        legend.isEnabled = true // Enable legend
        legend.verticalAlignment = Legend.LegendVerticalAlignment.CENTER
        legend.horizontalAlignment = Legend.LegendHorizontalAlignment.RIGHT // Legend to right
        legend.orientation = Legend.LegendOrientation.VERTICAL
        legend.setDrawInside(true) // Draw inside chart area
        legend.xOffset = 0f
        legend.textSize = 10f 
        legend.maxSizePercent = 0.25f // Limit legend width
        legend.yEntrySpace = 4f
        legend.formSize = 10f
        
        pieChart.setUsePercentValues(false) // Disable percent values
        
        // The 40f right offset leaves room for the vertical legend, which is drawn inside the
        // chart area along the right edge.
        pieChart.setExtraOffsets(4f, 4f, 40f, 4f) // Add right offset
        
        pieChart.setMinOffset(0f)
        
        pieChart.isRotationEnabled = false // Disable rotation
        pieChart.setTouchEnabled(false) // Disable touch
    }

    private fun setupRecyclerView() {
        rvRank.layoutManager = LinearLayoutManager(context)
    }

    fun updateData(ledger: Ledger?, month: Calendar) {
        currentLedger = ledger
        // The month is cloned so that later changes to the caller's Calendar don't alter the month
        // that refreshData and the type listener reuse.
        currentMonth = month.clone() as Calendar
        
        val bills = if (ledger != null) {
            billDbHelper.getBillsByMonth(month, ledger.id)
        } else {
            // A null ledger produces an empty list, which updateUI shows as the empty view.
            emptyList()
        }
        
        updateUI(bills)
    }

    private fun updateUI(bills: List<Bill>) {
        // The empty check runs before filtering by type. So a month with only income bills, while
        // expense is checked, shows the content view with an empty chart and list rather than the
        // empty view.
        if (bills.isEmpty()) {
            contentView.visibility = View.GONE
            emptyView.visibility = View.VISIBLE
            return
        }
        
        contentView.visibility = View.VISIBLE
        emptyView.visibility = View.GONE
        
        // 0 = expense, 1 = income
        val typeId = if (rgType.checkedRadioButtonId == R.id.rb_expense) 0 else 1
        
        // Filter by type
        val filteredBills = bills.filter { it.type == typeId }
        
        // Group by category and sum amounts
        val categoryMap = filteredBills.groupBy { it.category }.mapValues { 
            it.value.sumOf { bill -> bill.amount }
        }
        
        // Categories are ordered by their summed amount, highest first. Because sortedByDescending
        // is stable, ties keep groupBy's first-seen order.
        val sortedCategoryMap = categoryMap.toList().sortedByDescending { it.second }
        
        val entries = ArrayList<PieEntry>()
        
        // With more than 7 categories, keep the top 6 and group the rest into "Others"
        if (sortedCategoryMap.size > 7) {
            // For example, 9 categories give 6 named slices plus one Others slice summing
            // categories 7 to 9, so the chart never exceeds the seven configured colors. With
            // exactly 7 categories, all of them stay separate.
            val topItems = sortedCategoryMap.take(6)
            val otherItems = sortedCategoryMap.drop(6)
            
            val otherSum = otherItems.sumOf { it.second }
            val totalAmount = sortedCategoryMap.sumOf { it.second }
            
            // Add top 6 items with percentages
            entries.addAll(topItems.map { 
                // Example: 30 out of a total of 120 gives 25.0, so the label reads "Food (25.0%)".
                val percentage = (it.second / totalAmount) * 100
                PieEntry(it.second.toFloat(), String.format("%s (%.1f%%)", it.first, percentage)) 
            })
            
            // Add "Others" with percentage
            val othersPercentage = (otherSum / totalAmount) * 100
            val othersLabel = getString(R.string.statistics_rank_other)
            // The Others name comes from a string resource and is built into the format string,
            // which then appends its share of the total.
            entries.add(PieEntry(otherSum.toFloat(), String.format("$othersLabel (%.1f%%)", othersPercentage)))
        } else {
            val totalAmount = sortedCategoryMap.sumOf { it.second }
            entries.addAll(sortedCategoryMap.map { 
                val percentage = (it.second / totalAmount) * 100
                PieEntry(it.second.toFloat(), String.format("%s (%.1f%%)", it.first, percentage)) 
            })
        }
        
        // The data-set label is left empty. The legend shows each slice by its entry label, which
        // already carries the percentage.
        val dataSet = PieDataSet(entries, "")
        
        // Pie slice colors
        dataSet.setColors(
            requireContext().getColor(R.color.pie_color_1),
            requireContext().getColor(R.color.pie_color_2),
            requireContext().getColor(R.color.pie_color_3),
            requireContext().getColor(R.color.pie_color_4),
            requireContext().getColor(R.color.pie_color_5),
            requireContext().getColor(R.color.pie_color_6),
            requireContext().getColor(R.color.pie_color_7)
        )
        
        // Values are hidden on both the data set and the PieData, and entry labels are disabled,
        // so the percentages appear only through the legend.
        dataSet.setDrawValues(false) // Hide values display
        
        val data = PieData(dataSet)
        data.setDrawValues(false) // Hide values display
        
        pieChart.data = data
        // invalidate forces the chart to redraw with the newly assigned data.
        pieChart.invalidate()
        
        // Update RecyclerView
        rvRank.adapter = RankAdapter(sortedCategoryMap)
    }
    
    // Reloads data for the current ledger and month
    fun refreshData() {
        // Reuses updateData, which queries the database again and clones the stored month once
        // more.
        currentLedger?.let { ledger ->
            currentMonth?.let { month ->
                updateData(ledger, month)
            }
        }
    }
}
