/*
 * Wraps a list of Order values, empty by default.
 */
package com.kl.accelerator.model

data class OrderList(
    val orders: List<Order> = emptyList()
)
