/*
 * Wraps a list of Node values, empty by default.
 */
package com.kl.accelerator.model

data class NodeList(
    val nodes: List<Node> = emptyList()
)
