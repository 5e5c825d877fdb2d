/*
 * Shows ledger names for reordering and edits the list it was given in place. moveItem shifts one
 * entry, and getSortedLedgers hands back that same list object.
 */
package com.valrenia.capybaraledger.ui.ledger

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valrenia.capybaraledger.R
import com.valrenia.capybaraledger.data.model.Ledger

/**
 * 账本排序适配器：拖动时移动自身列表中的账本，getSortedLedgers 返回拖动后的顺序
 */
class LedgerSortAdapter(
    private val ledgers: MutableList<Ledger>
) : RecyclerView.Adapter<LedgerSortAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName: TextView = itemView.findViewById(R.id.tv_name)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_ledger_sort, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvName.text = ledgers[position].name
    }

    override fun getItemCount(): Int = ledgers.size

    fun moveItem(from: Int, to: Int) {
        // Removing first shifts later entries down, so moveItem(0, 2) on [A, B, C] yields [B, C,
        // A].
        ledgers.add(to, ledgers.removeAt(from))
        notifyItemMoved(from, to)
    }

    /**
     * Returns the same instance, so later moves also change what the caller holds.
     */
    fun getSortedLedgers(): List<Ledger> = ledgers
}
