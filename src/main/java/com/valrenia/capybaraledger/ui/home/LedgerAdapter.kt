/*
 * Lists ledgers and marks the row whose id matches the selected id with a check image. Taps are
 * reported through the constructor callback. submitList replaces the list and the selected id in
 * one call and redraws all rows, so the mark always matches the list it was given with.
 */
package com.valrenia.capybaraledger.ui.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valrenia.capybaraledger.R
import com.valrenia.capybaraledger.data.model.Ledger

class LedgerAdapter(
    private val onLedgerSelected: (Ledger) -> Unit
) : RecyclerView.Adapter<LedgerAdapter.LedgerViewHolder>() {
    
    private var ledgers: List<Ledger> = emptyList()
    /**
     * -1 means no selection, which is the value the home screen passes when it has no current
     * ledger.
     */
    private var selectedLedgerId: Long = -1

    fun submitList(newLedgers: List<Ledger>, selectedId: Long = -1) {
        ledgers = newLedgers
        selectedLedgerId = selectedId
        // This is a full redraw: every visible row rebinds and recomputes its check mark.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LedgerViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_ledger, parent, false)
        return LedgerViewHolder(view)
    }

    override fun onBindViewHolder(holder: LedgerViewHolder, position: Int) {
        holder.bind(ledgers[position], selectedLedgerId, onLedgerSelected)
    }

    override fun getItemCount() = ledgers.size

    class LedgerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvName: TextView = itemView.findViewById(R.id.tv_name)
        private val ivSelected: ImageView = itemView.findViewById(R.id.iv_selected)

        fun bind(ledger: Ledger, selectedId: Long, onLedgerSelected: (Ledger) -> Unit) {
            tvName.text = ledger.name
            // With selectedId -1, no row shows the mark unless a ledger actually has that id.
            ivSelected.visibility = if (ledger.id == selectedId) View.VISIBLE else View.GONE
            
            // The listener is set again on each bind, so a recycled row reports the ledger it now
            // shows, not the one it held earlier.
            itemView.setOnClickListener {
                onLedgerSelected(ledger)
            }
        }
    }
}
