/*
 * Draws a month calendar as a grid of day cells, each showing its day number and that day's income
 * and expense totals. The owner builds the DayItem list and passes it to submitData. Each item
 * reaches DayViewHolder.bind, and a tap on a cell sends its Calendar to onDateClick.
 */
package com.valrenia.capybaraledger.ui.details

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valrenia.capybaraledger.R
import com.valrenia.capybaraledger.data.model.Bill

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class CalendarAdapter(private val onDateClick: (Calendar) -> Unit) : 
    RecyclerView.Adapter<CalendarAdapter.DayViewHolder>() {

    /**
     * One grid cell: its date, whether it belongs to the month on show, and the bills the caller
     * has already matched to that day.
     */
    data class DayItem(
        val date: Calendar,
        val isCurrentMonth: Boolean,
        val bills: List<Bill> = emptyList()
    )

    private var days: List<DayItem> = emptyList()
    private val dateFormat = SimpleDateFormat("d", Locale.getDefault())

    fun submitData(newDays: List<DayItem>) {
        days = newDays
        /**
         * The whole list is replaced, so every cell is rebound rather than diffed.
         */
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DayViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_calendar_day, parent, false)
        return DayViewHolder(view)
    }

    override fun onBindViewHolder(holder: DayViewHolder, position: Int) {
        holder.bind(days[position])
    }

    override fun getItemCount(): Int = days.size

    inner class DayViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvDate: TextView = itemView.findViewById(R.id.tv_date)
        private val tvIncome: TextView = itemView.findViewById(R.id.tv_income)
        private val tvExpense: TextView = itemView.findViewById(R.id.tv_expense)

        fun bind(item: DayItem) {
            tvDate.text = dateFormat.format(item.date.time)
            // Days spilling over from the neighbouring months stay in the grid but are faded.
            tvDate.alpha = if (item.isCurrentMonth) 1.0f else 0.3f
            
            if (item.bills.isNotEmpty()) {
                // Type 1 sums as income and type 0 as expense; any other type is left out of both.
                val totalIncome = item.bills
                    .filter { it.type == 1 }
                    .fold(0.0) { acc, bill -> acc + bill.amount }
                val totalExpense = item.bills
                    .filter { it.type == 0 }
                    .fold(0.0) { acc, bill -> acc + bill.amount }

                if (totalIncome > 0) {
                    // The %.0f format rounds to a whole number, so 12.6 shows as 13.
                    tvIncome.text = String.format("%.0f", totalIncome)
                    tvIncome.visibility = View.VISIBLE
                } else {
                    tvIncome.visibility = View.INVISIBLE
                }

                if (totalExpense > 0) {
                    tvExpense.text = String.format("%.0f", totalExpense)
                    tvExpense.visibility = View.VISIBLE
                } else {
                    tvExpense.visibility = View.INVISIBLE
                }
            } else {
                // Visibility is set on every bind because a recycled holder may still show figures
                // from an earlier day; INVISIBLE keeps the labels' space.
                tvIncome.visibility = View.INVISIBLE
                tvExpense.visibility = View.INVISIBLE
            }

            // The listener is reset on each bind so a reused view reports its current date.
            itemView.setOnClickListener {
                onDateClick(item.date)
            }
        }
    }
}
