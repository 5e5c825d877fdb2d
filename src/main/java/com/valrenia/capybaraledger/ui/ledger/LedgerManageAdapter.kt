/*
 * Shows ledgers with edit, delete and merge buttons that pass the row's ledger to the matching
 * callback. As a ListAdapter it takes new lists through submitList. LedgerDiffCallback then works
 * out which rows were added, removed, moved or changed, so not everything is redrawn.
 */
package com.valrenia.capybaraledger.ui.ledger

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.valrenia.capybaraledger.R
import com.valrenia.capybaraledger.data.model.Ledger

/**
 * 账本管理列表适配器：每行显示账本名称和描述，带编辑、删除、合并按钮
 */
class LedgerManageAdapter(
    private val onEdit: (Ledger) -> Unit,
    private val onDelete: (Ledger) -> Unit,
    private val onMerge: (Ledger) -> Unit
) : ListAdapter<Ledger, LedgerManageAdapter.ViewHolder>(LedgerDiffCallback()) {

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvName: TextView = itemView.findViewById(R.id.tv_name)
        private val tvDescription: TextView = itemView.findViewById(R.id.tv_description)
        private val btnEdit: View = itemView.findViewById(R.id.btn_edit)
        private val btnDelete: View = itemView.findViewById(R.id.btn_delete)
        private val btnMerge: View = itemView.findViewById(R.id.btn_merge)

        fun bind(ledger: Ledger) {
            tvName.text = ledger.name
            // 没有描述时隐藏描述行
            tvDescription.text = ledger.description ?: ""
            // A null or empty description hides the line, so no blank gap is left.
            tvDescription.visibility = if (ledger.description.isNullOrEmpty()) View.GONE else View.VISIBLE

            // Listeners are set on every bind so a recycled row acts on the ledger it now shows.
            btnEdit.setOnClickListener { onEdit(ledger) }
            btnDelete.setOnClickListener { onDelete(ledger) }
            btnMerge.setOnClickListener { onMerge(ledger) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_ledger_manage, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    class LedgerDiffCallback : DiffUtil.ItemCallback<Ledger>() {
        override fun areItemsTheSame(oldItem: Ledger, newItem: Ledger): Boolean {
            // Rows are matched by id, so a renamed ledger keeps its row.
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: Ledger, newItem: Ledger): Boolean {
            // Data class equality compares all seven fields, so a change to any of them, even
            // sortOrder, rebinds the row.
            return oldItem == newItem
        }
    }
}
