/*
 * Shows bills in a list with a category icon, note and signed amount, and calls back with the bill
 * on tap. submitList swaps the whole list and redraws every row.
 */
package com.valrenia.capybaraledger.ui.home

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.valrenia.capybaraledger.R
import com.valrenia.capybaraledger.data.model.Bill
import com.valrenia.capybaraledger.data.model.Categories
import com.valrenia.capybaraledger.databinding.ItemBillHomeBinding

/**
 * 首页今日账单列表：支出显示为负数，收入为正数
 */
class HomeBillListAdapter(
    private val onBillClick: (Bill) -> Unit
) : RecyclerView.Adapter<HomeBillListAdapter.ViewHolder>() {

    private var bills: List<Bill> = emptyList()

    fun submitList(newBills: List<Bill>) {
        bills = newBills
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(ItemBillHomeBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(bills[position])
    }

    override fun getItemCount() = bills.size

    inner class ViewHolder(private val binding: ItemBillHomeBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(bill: Bill) {
            val context = binding.root.context
            // The icon is found by category name in the fixed list, taking the first match. A name
            // shared by an expense and an income category gets the expense entry, and an unknown
            // name gets no icon.
            binding.tvIcon.text = Categories.allCategories.find { it.name == bill.category }?.icon ?: ""
            binding.tvCategory.text = bill.category
            binding.tvNote.text = bill.note ?: ""
            // An expense of 12.5 shows as -12.50 and an income of 12.5 shows as +12.50.
            binding.tvAmount.text = String.format(if (bill.type == 0) "-%.2f" else "+%.2f", bill.amount)
            binding.tvAmount.setTextColor(context.getColor(if (bill.type == 0) R.color.expense else R.color.income))
            binding.root.setOnClickListener { onBillClick(bill) }
        }
    }
}
