/*
 * Binds a ranked list of category totals to rows showing rank, name, share and amount. The total
 * is summed once at construction from the same list, so every row's share uses one denominator and
 * the shares add up to 100% apart from rounding.
 */
package com.valrenia.capybaraledger.ui.statistics

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valrenia.capybaraledger.R

/**
 * 分类排行列表：名次、分类、占比和金额
 * @param items 分类和金额，已按金额从大到小排序
 */
class RankAdapter(
    private val items: List<Pair<String, Double>>
) : RecyclerView.Adapter<RankAdapter.ViewHolder>() {

    /**
     * Sum of all amounts; if every amount is 0 the division in onBindViewHolder is 0 / 0, which
     * gives NaN and is printed as NaN.
     */
    private val total = items.sumOf { it.second }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_rank, parent, false)
        return ViewHolder(view)
    }

    /**
     * Example: amounts 30 and 10 give a total of 40, so row 0 shows rank 1, 75.0% and ¥30.00, and
     * row 1 shows rank 2, 25.0% and ¥10.00.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val (category, amount) = items[position]
        // Rank is position + 1, so it reflects only the order in which items were given.
        holder.tvRank.text = (position + 1).toString()
        holder.tvCategory.text = category
        // 占该类型当月总额的百分比
        holder.tvPercentage.text = String.format("%.1f%%", amount / total * 100)
        holder.tvAmount.text = String.format("¥%.2f", amount)
    }

    override fun getItemCount(): Int = items.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvRank: TextView = itemView.findViewById(R.id.tv_rank)
        val tvCategory: TextView = itemView.findViewById(R.id.tv_category)
        val tvPercentage: TextView = itemView.findViewById(R.id.tv_percentage)
        val tvAmount: TextView = itemView.findViewById(R.id.tv_amount)
    }
}
