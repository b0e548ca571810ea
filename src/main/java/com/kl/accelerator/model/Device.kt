/*
 * Holds one device record, with every field defaulting to zero or an empty string.
 */
package com.kl.accelerator.model

data class Device(
    val id: Long = 0,
    val device_id: String = "",
    val device_name: String = "",
    val device_type: String = "",
    val is_online: Int = 0,
    val last_online_at: String = "",
    val last_ip: String = "",
    val created_at: String = ""
)
