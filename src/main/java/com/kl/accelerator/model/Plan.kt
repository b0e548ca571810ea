/*
 * Describes one plan: its prices, duration, traffic limit and type, device and speed caps,
 * highlight tag, sort order and status. Every field has a default, so an unset plan lasts 30 days,
 * allows 1 device and has status 1.
 */
package com.kl.accelerator.model

data class Plan(
    val id: Int = 0,
    val name: String = "",
    val description: String = "",
    val price: Double = 0.0,
    val original_price: Double = 0.0,
    val duration_days: Int = 30,
    val traffic_limit: Long = 0,
    val traffic_type: String = "fixed",
    val max_devices: Int = 1,
    val max_speed_mbps: Int = 100,
    val highlight_tag: String = "",
    val sort_order: Int = 0,
    val status: Int = 1
)
