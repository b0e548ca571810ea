/*
 * Groups a public key, server name, short id and fingerprint; fingerprint defaults to "chrome",
 * the others to empty strings.
 */
package com.kl.accelerator.model

data class RealityConfig(
    val public_key: String = "",
    val server_name: String = "",
    val short_id: String = "",
    val fingerprint: String = "chrome"
)
