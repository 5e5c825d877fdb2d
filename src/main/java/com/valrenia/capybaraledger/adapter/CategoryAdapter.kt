/*
 * Shows categories in a list and tracks one selected id. A tap stores the id, then rebinds every
 * row so only the matching row gets the selected colour and selected state. It then passes the
 * category to the caller's callback.
 */
package com.valrenia.capybaraledger.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.valrenia.capybaraledger.R
import com.valrenia.capybaraledger.data.model.Category

/**
 * 分类选择适配器：点击分类即选中并回调，选中项以 category_selected 背景色标出
 */
class CategoryAdapter(
    private val categories: List<Category>,
    private val onCategorySelected: (Category) -> Unit
) : RecyclerView.Adapter<CategoryAdapter.ViewHolder>() {

    /**
     * -1 means nothing is selected; the fixed categories use ids from 1 up.
     */
    private var selectedCategoryId = -1

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvIcon: TextView = itemView.findViewById(R.id.tv_icon)
        val tvName: TextView = itemView.findViewById(R.id.tv_name)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_category, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val category = categories[position]
        holder.tvIcon.text = category.icon
        holder.tvName.text = category.name

        val selected = category.id == selectedCategoryId
        // isSelected is set both ways because rows are recycled, and the same holds for the
        // background colour below.
        holder.itemView.isSelected = selected
        holder.itemView.setBackgroundColor(ContextCompat.getColor(holder.itemView.context,
            if (selected) R.color.category_selected else R.color.category_normal))

        holder.itemView.setOnClickListener {
            setSelectedCategory(category.id)
            onCategorySelected(category)
        }
    }

    override fun getItemCount(): Int = categories.size

    fun setSelectedCategory(categoryId: Int) {
        selectedCategoryId = categoryId
        // Rebinds all rows, which clears the highlight on the previously selected one; going from
        // id 3 to id 5 repaints both rows.
        notifyDataSetChanged()
    }
}
