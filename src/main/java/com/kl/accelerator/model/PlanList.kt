/*
 * Wraps a list of Plan entries, which is empty when no list is given.
 */
package com.kl.accelerator.model

data class PlanList(
    val plans: List<Plan> = emptyList()
)
