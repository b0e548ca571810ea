/*
 * Describes one benefit of a title by key and text.
 */
package com.kl.accelerator.model

/**
 * Enabled defaults to true when not supplied.
 */
data class TitleBenefit(
    val key: String = "",
    val text: String = "",
    val enabled: Boolean = true,
)
