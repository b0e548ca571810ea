/*
 * Shows Node entries as clickable rows and passes the tapped Node to the caller's onClick
 * callback. Each bind builds a title, an info line and a state label from the node's fields. Blank
 * fields fall back to text built from other fields or to fixed text.
 */
package com.kl.accelerator.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.kl.accelerator.databinding.ItemNodeBinding
import com.kl.accelerator.model.Node

class NodeAdapter(
    private val items: List<Node>,
    private val onClick: (Node) -> Unit
) : RecyclerView.Adapter<NodeAdapter.VH>() {

    class VH(val binding: ItemNodeBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val binding = ItemNodeBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return VH(binding)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = items[position]
        // A blank name is replaced by the non-blank values of country and city, joined by a space.
        // For example, country "JP" with a blank city gives "JP".
        holder.binding.tvNodeName.text = item.name.ifBlank {
            listOf(item.country, item.city).filter { it.isNotBlank() }.joinToString(" ")
        }
        holder.binding.tvNodeInfo.text = listOf(item.country, item.region, item.isp)
            .filter { it.isNotBlank() }
            .joinToString(" ")
            .ifBlank { "节点线路" }
        // Offline (is_online equal to 0) takes priority over delay. A positive delay_ms such as 85
        // shows "85ms", and anything else reads as online.
        holder.binding.tvNodeDelay.text = when {
            item.is_online == 0 -> "离线"
            item.delay_ms > 0 -> "${item.delay_ms}ms"
            else -> "在线"
        }
        // The listener is set again on every bind, so a recycled row reports the item it shows
        // now.
        holder.binding.root.setOnClickListener { onClick(item) }
    }
}
