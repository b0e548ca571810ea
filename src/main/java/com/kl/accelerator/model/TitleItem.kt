/*
 * One title with its price, level, recruit count and benefits.
 */
package com.kl.accelerator.model

/**
 * All fields default, so benefits stays empty unless supplied.
 */
data class TitleItem(
    val key: String = "",
    val name: String = "",
    val price: Double = 0.0,
    val level: Int = 0,
    val recruit: Int = 0,
    val benefits: List<TitleBenefit> = emptyList(),
)
