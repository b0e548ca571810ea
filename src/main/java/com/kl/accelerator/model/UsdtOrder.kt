package com.kl.accelerator.model

/** USDT 订单信息 */
data class UsdtOrder(
    val symbol: String = "USDT",
    val address: String = "",
    val amount: String = "",
    val chain: String = "BSC",
    val contract: String = "",
)
