/*
 * Wraps a list of PayMethod entries, which is empty when no list is given.
 */
package com.kl.accelerator.model

data class PayMethods(
    val methods: List<PayMethod> = emptyList()
)
