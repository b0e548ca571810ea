/*
 * Describes one payment option as a key and a name; both have defaults, so it can be built with no
 * arguments.
 */
package com.kl.accelerator.model

data class PayMethod(
    val key: String = "",
    val name: String = ""
)
