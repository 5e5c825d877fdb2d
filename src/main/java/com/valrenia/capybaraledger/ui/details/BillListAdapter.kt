/*
 * Lists bills and puts a header with the date and that day's net amount above each day's first
 * bill. A bill opens a day when it is first or its date differs from the previous bill's, so the
 * input must keep each day's bills together. submitList replaces the whole list and rebinds every
 * row.
 */
package com.valrenia.capybaraledger.ui.details

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.valrenia.capybaraledger.R
import com.valrenia.capybaraledger.data.model.Bill
import com.valrenia.capybaraledger.databinding.ItemBillListBinding

/**
 * 明细列表：同一天的第一条账单上方显示日期和当天结余
 * Bills are expected in date order, as BillDbHelper returns them.
 */
class BillListAdapter(
    private val onItemClick: (Bill) -> Unit,
    private val onItemLongClick: (Bill) -> Boolean
) : RecyclerView.Adapter<BillListAdapter.ViewHolder>() {

    private var bills: List<Bill> = emptyList()

    fun submitList(newBills: List<Bill>) {
        bills = newBills
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(ItemBillListBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(bills[position], position)
    }

    override fun getItemCount() = bills.size

    inner class ViewHolder(private val binding: ItemBillListBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(bill: Bill, position: Int) {
            val context = binding.root.context

            // 每天的第一条账单显示日期头
            val isFirstOfDay = position == 0 || bills[position - 1].date != bill.date
            // Set both ways because recycled rows may still show another day's header.
            binding.layoutDateHeader.visibility = if (isFirstOfDay) View.VISIBLE else View.GONE
            if (isFirstOfDay) {
                binding.tvDateHeader.text = bill.date
                // 当天结余：收入为正，支出为负
                val dailyBalance = bills.filter { it.date == bill.date }
                    .sumOf { if (it.type == 1) it.amount else -it.amount }
                binding.tvDailyBalance.text = String.format(
                    "%s %.2f", context.getString(R.string.statistics_balance), dailyBalance
                )
            }

            binding.tvCategory.text = bill.category
            binding.tvNote.text = bill.note ?: ""
            // Type 0 gets a minus sign and the expense colour; every other type is shown as
            // income.
            binding.tvAmount.text = String.format(if (bill.type == 0) "-%.2f" else "+%.2f", bill.amount)
            binding.tvAmount.setTextColor(context.getColor(if (bill.type == 0) R.color.expense else R.color.income))

            binding.root.setOnClickListener { onItemClick(bill) }
            binding.root.setOnLongClickListener { onItemLongClick(bill) }
        }
    }
}
