/*
 * Groups a device list with the device limit and the online count.
 */
package com.kl.accelerator.model

data class DeviceList(
    val max_devices: Int = 0,
    val online_count: Int = 0,
    val devices: List<Device> = emptyList()
)
