/*
 * Shows one month of a ledger's bills as a seven-column calendar grid with month totals, and opens
 * the bill editor for a tapped day. currentMonth is the shared state: the previous and next
 * buttons shift it by one month, then refresh the title and call loadMonthBills. That method reads
 * the month's bills from BillDbHelper, builds 42 DayItems with generateCalendarDays and passes
 * them to CalendarAdapter. With no ledger set, nothing is queried. The parent DetailsFragment
 * supplies a ledger once the view exists, and updateLedger or refreshData reload on demand.
 */
package com.valrenia.capybaraledger.ui.details

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CalendarView
import android.widget.ImageButton
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valrenia.capybaraledger.R
import com.valrenia.capybaraledger.data.db.BillDbHelper
import com.valrenia.capybaraledger.data.model.Bill
import com.valrenia.capybaraledger.data.model.Ledger
import com.valrenia.capybaraledger.ui.bill.BillEditActivity

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class DetailsCalendarFragment : Fragment() {

    private var currentLedger: Ledger? = null
    private var currentMonth = Calendar.getInstance()
    private lateinit var billDbHelper: BillDbHelper
    private var billListAdapter: BillListAdapter? = null
    private var calendarView: CalendarView? = null
    private lateinit var calendarAdapter: CalendarAdapter

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_details_calendar, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // The helper and calendarAdapter must both exist before the first loadMonthBills call
        // below, which uses them.
        billDbHelper = BillDbHelper(requireContext())
        
        // Setup calendar grid
        val rvCalendarGrid = view.findViewById<RecyclerView>(R.id.rv_calendar_grid)
        calendarAdapter = CalendarAdapter { date -> 
            // Open bill edit with selected date
            val intent = Intent(requireContext(), BillEditActivity::class.java)
            // The tapped day goes to the editor as epoch milliseconds under the selected_date
            // extra.
            intent.putExtra("selected_date", date.timeInMillis)
            startActivity(intent)
        }
        // Seven columns make each row a week, so the 42 generated items fill six rows.
        rvCalendarGrid.layoutManager = GridLayoutManager(rvCalendarGrid.context, 7)
        rvCalendarGrid.adapter = calendarAdapter
        
        // Setup month navigation and daily bill list
        val rvDailyBills = view.findViewById<RecyclerView>(R.id.rv_daily_bills)
        val btnPrevMonth = view.findViewById<ImageButton>(R.id.btn_prev_month)
        val btnNextMonth = view.findViewById<ImageButton>(R.id.btn_next_month)
        
        btnPrevMonth.setOnClickListener {
            currentMonth.add(Calendar.MONTH, -1)
            updateMonthText()
            loadMonthBills()
        }
        
        btnNextMonth.setOnClickListener {
            currentMonth.add(Calendar.MONTH, 1)
            updateMonthText()
            loadMonthBills()
        }
        
        // Initially set current month
        updateMonthText()
        
        // Load initial data
        loadMonthBills()
        
        // Check if we have current ledger from parent
        val parent = parentFragment as? DetailsFragment
        parent?.getCurrentLedger()?.let { updateLedger(it) }
    }
    
    private fun loadMonthBills() {
        // Without a ledger no query runs, so the grid still draws 42 empty cells and both totals
        // read 0.
        val bills = if (currentLedger != null) {
            billDbHelper.getBillsByMonth(currentMonth, currentLedger?.id)
        } else {
            emptyList()
        }
        
        val days = generateCalendarDays(bills)
        calendarAdapter.submitData(days)
        
        // Calculate totals and update UI
        var totalExpense = 0.0
        var totalIncome = 0.0
        
        for (bill in bills) {
            // Type 0 counts as expense and every other type as income here, whereas the grid cells
            // count only type 1 as income.
            if (bill.type == 0) {
                totalExpense += bill.amount
            } else {
                totalIncome += bill.amount
            }
        }
        
        // The view is null-checked, so when the fragment has no view the total labels are skipped.
        view?.findViewById<TextView>(R.id.tv_month_expense)?.text = 
            getString(R.string.details_total_expense, totalExpense)
        view?.findViewById<TextView>(R.id.tv_month_income)?.text = 
            getString(R.string.details_total_income, totalIncome)
    }
    
    private fun generateCalendarDays(bills: List<Bill>): List<CalendarAdapter.DayItem> {
        val days = mutableListOf<CalendarAdapter.DayItem>()
        // Works on a clone so that stepping through days never moves the shared currentMonth.
        val calendar = currentMonth.clone() as Calendar
        // DAY_OF_WEEK counts Sunday as 1, so stepping back firstDayOfWeek - 1 days lands on the
        // Sunday on or before the 1st. If the 1st is a Wednesday (4), the grid starts three days
        // earlier.
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        
        // Get first day of week
        val firstDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)
        
        // Add days from previous month
        calendar.add(Calendar.DAY_OF_MONTH, -(firstDayOfWeek - 1))
        
        // Add 6 rows × 7 days = 42 days
        for (i in 0 until 42) {
            // Each cell gets its own copy because calendar keeps advancing after the item is
            // added.
            val day = calendar.clone() as Calendar
            // Only the month field is compared, so cells before the 1st and after the month's last
            // day are marked as outside it.
            val isCurrentMonth = calendar.get(Calendar.MONTH) == currentMonth.get(Calendar.MONTH)
            
            // Get bills for this day
            val dayBills = if (isCurrentMonth) {
                // A bill matches when its date string equals this cell formatted as yyyy-MM-dd, so
                // bill.date must use that exact pattern to appear on the day.
                bills.filter { bill ->
                    val billDate = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(
                        calendar.time
                    )
                    bill.date == billDate
                }
            } else {
                emptyList()
            }
            
            days.add(CalendarAdapter.DayItem(day, isCurrentMonth, dayBills))
            calendar.add(Calendar.DAY_OF_MONTH, 1)
        }
        
        return days
    }
    
    private fun updateMonthText() {
        // The title always uses the Chinese locale and a fixed year-month pattern, whatever the
        // device locale.
        val monthFormat = SimpleDateFormat("yyyy年MM月", Locale.CHINESE)
        view?.findViewById<TextView>(R.id.tv_month)?.text = monthFormat.format(currentMonth.time)
    }
    
    /**
     * Redraws by reloading the month through loadMonthBills.
     */
    private fun updateCalendarView() {
        loadMonthBills()
    }
    
    /**
     * Stores the ledger and reloads the shown month's bills and totals for it.
     */
    fun updateLedger(ledger: Ledger) {
        currentLedger = ledger
        loadMonthBills()
        updateCalendarView()
    }
    
    /**
     * Rereads the current month's bills for the current ledger and redraws the grid and totals.
     */
    fun refreshData() {
        loadMonthBills()
        updateCalendarView()
    }
}
