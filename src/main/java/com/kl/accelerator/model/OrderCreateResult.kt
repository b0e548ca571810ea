/*
 * Holds an order-creation result; usdt stays null unless given.
 */
package com.kl.accelerator.model

data class OrderCreateResult(
    val order_no: String = "",
    val pay_url: String = "",
    val activated: Boolean = false,
    val balance: Double = 0.0,
    val usdt: UsdtOrder? = null
)
