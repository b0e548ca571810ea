/*
 * A process-wide bridge between the UI and AcceleratorVpnService. The UI sets the node and sends
 * connect or disconnect intents. The service reads node and calls the report methods, which record
 * the running flag and post each report to the main thread so listeners run there. Each listener
 * slot holds one callback: setting another replaces it, and null clears it.
 */
package com.kl.accelerator.vpn

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import com.kl.accelerator.model.NodeConfig

/** The UI's handle on [AcceleratorVpnService]: what to connect to, start, stop, and its reports. */
object VpnController {
    @Volatile
    private var running = false
    private var stateListener: ((Boolean) -> Unit)? = null
    private var trafficListener: ((Long, Long) -> Unit)? = null
    private val main = Handler(Looper.getMainLooper())

    /** The node the service connects to next. */
    @Volatile
    var node: NodeConfig? = null
        private set

    fun isRunning(): Boolean = running

    fun setStateListener(listener: ((Boolean) -> Unit)?) {
        stateListener = listener
    }

    /** Receives upload and download speeds in bytes per second. */
    fun setTrafficListener(listener: ((Long, Long) -> Unit)?) {
        trafficListener = listener
    }

    fun setNode(config: NodeConfig) {
        node = config
    }

    fun connect(ctx: Context) {
        val intent = Intent(ctx, AcceleratorVpnService::class.java).setAction(AcceleratorVpnService.ACTION_CONNECT)
        // Connect goes through startForegroundService because the service calls startForeground
        // itself; disconnect only needs startService.
        ContextCompat.startForegroundService(ctx, intent)
    }

    fun disconnect(ctx: Context) {
        ctx.startService(Intent(ctx, AcceleratorVpnService::class.java).setAction(AcceleratorVpnService.ACTION_DISCONNECT))
    }

    internal fun reportState(isRunning: Boolean) {
        // running is set at once on the caller's thread, so isRunning can change before the posted
        // listener call runs.
        running = isRunning
        main.post { stateListener?.invoke(isRunning) }
    }

    internal fun reportTraffic(up: Long, down: Long) {
        main.post { trafficListener?.invoke(up, down) }
    }
}
