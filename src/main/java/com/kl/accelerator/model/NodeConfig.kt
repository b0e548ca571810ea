/*
 * Describes one node: host, port, uuid, protocol, flow and Reality settings, then location fields
 * and direct_domains; every field has a default, so it builds with no arguments.
 */
package com.kl.accelerator.model

data class NodeConfig(
    val id: Int = 0,
    val name: String = "",
    val host: String = "",
    val port: Int = 0,
    val protocol_type: String = "vless",
    val uuid: String = "",
    val flow: String = "xtls-rprx-vision",
    val reality: RealityConfig = RealityConfig(),
    val country: String = "",
    val region: String = "",
    val city: String = "",
    val isp: String = "",
    val direct_domains: List<String> = emptyList()
)
