/*
 * Lists Plan entries, each with a buy button that passes its Plan to onBuy. Binding turns the
 * price, duration, traffic and discount fields into display text. The tag view and the
 * original-price view are hidden when they have nothing to show.
 */
package com.kl.accelerator.adapter

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.kl.accelerator.databinding.ItemPlanBinding
import com.kl.accelerator.model.Plan

class PlanAdapter(
    private val items: List<Plan>,
    private val onBuy: (Plan) -> Unit
) : RecyclerView.Adapter<PlanAdapter.VH>() {

    class VH(val binding: ItemPlanBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val binding = ItemPlanBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return VH(binding)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = items[position]
        holder.binding.tvPlanName.text = item.name
        // A blank description is replaced by the duration and traffic. For example, 30 days with
        // 10,737,418,240 bytes reads "30天 · 10 GB".
        holder.binding.tvPlanDesc.text = item.description.ifBlank {
            "${item.duration_days}天 · ${formatTraffic(item.traffic_limit)}"
        }
        // A duration_days of zero or less counts as a permanent plan, so the price has no day
        // count.
        holder.binding.tvPlanPrice.text = if (item.duration_days <= 0) {
            String.format("¥%.2f元/永久", item.price)
        } else {
            String.format("¥%.2f元/%d天", item.price, item.duration_days)
        }
        holder.binding.tvPlanTag.text = item.highlight_tag
        holder.binding.tvPlanTag.visibility = if (item.highlight_tag.isBlank()) View.GONE else View.VISIBLE
        // Both branches set visibility because recycled rows keep the previous item's view state.
        // The struck-through original price appears only when it is higher than the current price.
        if (item.original_price > item.price) {
            holder.binding.tvPlanOriginalPrice.text = String.format("¥%.2f", item.original_price)
            holder.binding.tvPlanOriginalPrice.paintFlags = holder.binding.tvPlanOriginalPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            holder.binding.tvPlanOriginalPrice.visibility = View.VISIBLE
        } else {
            holder.binding.tvPlanOriginalPrice.visibility = View.GONE
        }
        holder.binding.btnBuy.setOnClickListener { onBuy(item) }
    }

    /**
     * Zero or negative bytes mean unlimited traffic. Otherwise the largest 1024-based unit the
     * value reaches is chosen and rounded to a whole number. For example, 1,610,612,736 bytes is
     * 1.5 GB and prints as "2 GB".
     */
    private fun formatTraffic(bytes: Long): String {
        if (bytes <= 0) return "不限流量"
        val gb = 1024L * 1024L * 1024L
        val mb = 1024L * 1024L
        return when {
            bytes >= gb -> String.format("%.0f GB", bytes / 1024.0 / 1024.0 / 1024.0)
            bytes >= mb -> String.format("%.0f MB", bytes / 1024.0 / 1024.0)
            else -> String.format("%.0f KB", bytes / 1024.0)
        }
    }
}
