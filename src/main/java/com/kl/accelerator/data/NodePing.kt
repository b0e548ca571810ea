/*
 * Measures node latency as the time a plain TCP connect takes, giving -1 on bad input, timeout or
 * connection error.
 */
package com.kl.accelerator.data

import java.net.InetSocketAddress
import java.net.Socket

/** Latency probe: how long a TCP connect to the node takes. */
object NodePing {
    private const val TIMEOUT_MS = 2000

    /** Connect time in ms (at least 1); -1 when the node can't be reached. */
    fun ping(host: String, port: Int): Int {
        if (host.isBlank() || port !in 1..65535) return -1
        // The nanosecond gap is divided by 1,000,000; 850,000 ns would give 0, so it is raised to
        // 1 and success never reads as 0.
        val start = System.nanoTime()
        return try {
            Socket().use { it.connect(InetSocketAddress(host, port), TIMEOUT_MS) }
            ((System.nanoTime() - start) / 1_000_000).toInt().coerceAtLeast(1)
        } catch (e: Exception) {
            -1
        }
    }
}
