package com.kl.accelerator.model

/** Whether a USDT wallet is authorised for the user, and which one. */
data class WalletStatus(
    val authorized: Boolean = false,
    val address: String = "",
    val wallet: String = "",
    val chain: String = "",
    val auth_url: String = "",
)
