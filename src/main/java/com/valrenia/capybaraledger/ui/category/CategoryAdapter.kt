/*
 * Shows categories as grid cells with an icon text and a name, and passes each tap to onItemClick
 * and each long press to onItemDelete. ListAdapter compares each submitted list with the previous
 * one through CategoryDiffCallback, so only changed cells are rebound.
 */
package com.valrenia.capybaraledger.ui.category

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.valrenia.capybaraledger.R
import com.valrenia.capybaraledger.data.model.Category

/**
 * 分类列表适配器
 * 使用ListAdapter + DiffUtil提供高性能的列表更新
 */
class CategoryAdapter(
    private val onItemClick: (Category) -> Unit,
    private val onItemDelete: (Category) -> Unit
) : ListAdapter<Category, CategoryAdapter.ViewHolder>(CategoryDiffCallback()) {

    /**
     * ViewHolder负责绑定视图
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Views are looked up once per holder and reused each time the holder is rebound to
         * another category.
         */
        private val tvIcon: TextView = itemView.findViewById(R.id.tv_icon)
        private val tvName: TextView = itemView.findViewById(R.id.tv_name)

        fun bind(category: Category) {
            tvIcon.text = category.icon
            tvName.text = category.name

            // Listeners are set again on every bind because holders are recycled, so each lambda
            // captures the category currently shown rather than a previous one.
            itemView.setOnClickListener {
                onItemClick(category)
            }

            itemView.setOnLongClickListener {
                onItemDelete(category)
                // Returning true marks the long press as handled.
                true
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_category, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val category = getItem(position)
        holder.bind(category)
    }

    /**
     * DiffUtil.ItemCallback用于高效地计算列表差异
     */
    class CategoryDiffCallback : DiffUtil.ItemCallback<Category>() {
        /**
         * Identity is the id, so a renamed category with the same id counts as the same item and
         * is updated in place.
         */
        override fun areItemsTheSame(oldItem: Category, newItem: Category): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: Category, newItem: Category): Boolean {
            // Category is a data class, since copy is used on it, so this compares every
            // constructor property and any changed field triggers a rebind.
            return oldItem == newItem
        }
    }
}
