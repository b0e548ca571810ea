/*
 * Shows a list of Order records in a RecyclerView, one ItemOrderBinding row per order.
 * onCreateViewHolder inflates a row without attaching it to the parent. onBindViewHolder fills the
 * row's five text fields from the order at that position.
 */
package com.kl.accelerator.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.kl.accelerator.databinding.ItemOrderBinding
import com.kl.accelerator.model.Order

class OrderAdapter(
    private val items: List<Order>
) : RecyclerView.Adapter<OrderAdapter.VH>() {

    class VH(val binding: ItemOrderBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val binding = ItemOrderBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return VH(binding)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = items[position]
        holder.binding.tvPlanName.text = item.plan_name
        holder.binding.tvStatus.text = statusText(item.status)
        holder.binding.tvOrderNo.text = item.order_no
        // The amount gets two decimals after a ¥ sign, so 12.5 becomes ¥12.50. String.format uses
        // the default locale, so the decimal separator can differ.
        holder.binding.tvAmount.text = String.format("¥%.2f", item.amount)
        holder.binding.tvTime.text = item.created_at
    }

    /**
     * Status codes 1, 2 and 3 map to paid, completed and refunded. Any other value, including 0 or
     * a negative number, shows the pending-payment label.
     */
    private fun statusText(status: Int): String = when (status) {
        1 -> "已支付"
        2 -> "已完成"
        3 -> "已退款"
        else -> "待支付"
    }
}
