/*
 * Shows a fixed list of Ledger rows in item_ledger views, with the check icon on only the row
 * whose id equals selectedId, and passes a tapped row's Ledger to onLedgerSelected. Both the list
 * and selectedId are set in the constructor and held as vals, so the marked row stays the same for
 * the life of one adapter.
 */
package com.valrenia.capybaraledger.ui.ledger

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valrenia.capybaraledger.R
import com.valrenia.capybaraledger.data.model.Ledger

class LedgerAdapter(
    private val ledgers: List<Ledger>,
    private val selectedId: Long? = null,
    private val onLedgerSelected: (Ledger) -> Unit
) : RecyclerView.Adapter<LedgerAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_ledger, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val ledger = ledgers[position]
        holder.bind(ledger)
    }

    override fun getItemCount(): Int = ledgers.size

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvName: TextView = itemView.findViewById(R.id.tv_name)
        private val ivSelected: ImageView = itemView.findViewById(R.id.iv_selected)

        fun bind(ledger: Ledger) {
            tvName.text = ledger.name
            // Visibility is set on both branches because holders are recycled, and a row reused
            // from the selected one would otherwise keep its icon.
            ivSelected.visibility = if (ledger.id == selectedId) View.VISIBLE else View.GONE

            // The listener is replaced on every bind, so a recycled holder reports the ledger it
            // now shows.
            itemView.setOnClickListener {
                onLedgerSelected(ledger)
            }
        }
    }
}
