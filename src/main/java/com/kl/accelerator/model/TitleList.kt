/*
 * Wraps the list of available titles in one object.
 */
package com.kl.accelerator.model

/**
 * Titles defaults to an empty list rather than null.
 */
data class TitleList(
    val titles: List<TitleItem> = emptyList(),
)
