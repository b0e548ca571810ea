/*
 * Records one order's plan, amount, payment details, integer status and string timestamps; every
 * field has a default.
 */
package com.kl.accelerator.model

data class Order(
    val id: Long = 0,
    val order_no: String = "",
    val plan_id: Int = 0,
    val plan_name: String = "",
    val amount: Double = 0.0,
    val pay_type: String = "",
    val pay_channel: String = "",
    val trade_no: String = "",
    val status: Int = 0,
    val paid_at: String = "",
    val created_at: String = ""
)
