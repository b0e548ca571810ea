/*
 * Describes one server node with its address, location, status and sort fields.
 */
package com.kl.accelerator.model

/**
 * When not given, protocol_type defaults to "vless" and management_port to 9001, not to empty or
 * zero.
 */
data class Node(
    val id: Int = 0,
    val name: String = "",
    val host: String = "",
    val port: Int = 0,
    val protocol_type: String = "vless",
    val country: String = "",
    val region: String = "",
    val city: String = "",
    val isp: String = "",
    val is_online: Int = 0,
    val delay_ms: Int = 0,
    val group_id: Int = 0,
    val sort_order: Int = 0,
    val management_port: Int = 9001
)
