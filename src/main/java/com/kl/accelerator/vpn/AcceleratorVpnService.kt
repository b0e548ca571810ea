/*
 * Runs the device VPN as a foreground service driven by connect and disconnect intents. Starting
 * builds a TUN that captures all IPv4 traffic except this app's, and hands its descriptor and a
 * JSON config built from the node to CoreManager. It then polls traffic each second on a daemon
 * thread and reports it to VpnController. Every failure and every stop goes through stop(), which
 * tears down the poller, core and TUN before leaving foreground. The service is its own
 * SocketProtector, forwarding to VpnService.protect, which keeps a socket out of the tunnel.
 */
package com.kl.accelerator.vpn

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.net.VpnService
import android.os.Build
import android.os.ParcelFileDescriptor
import android.util.Log
import androidx.core.app.NotificationCompat
import com.kl.accelerator.R
import com.kl.accelerator.model.NodeConfig
import libv2ray.SocketProtector
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetAddress

/**
 * The VPN: builds the xray config for [VpnController.node], establishes the TUN, runs the core on
 * it through [CoreManager] and reports state and speeds to [VpnController].
 */
class AcceleratorVpnService : VpnService(), SocketProtector {

    private var tun: ParcelFileDescriptor? = null
    @Volatile
    private var poller: Thread? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            ACTION_CONNECT -> start()
            ACTION_DISCONNECT -> stop()
        }
        // With START_NOT_STICKY, a service killed by the system is not recreated, so nothing
        // reconnects by itself. An intent with any other action does nothing.
        return START_NOT_STICKY
    }

    /**
     * The core passes descriptors as Long, while VpnService.protect takes an Int, so the value is
     * narrowed.
     */
    override fun protect(fd: Long): Boolean = protect(fd.toInt())

    private fun start() {
        // With no node chosen, the service tears down and stops instead of running empty.
        val node = VpnController.node ?: return stop()
        // The service is launched with startForegroundService, so startForeground must come
        // promptly and before any work that can fail.
        startForeground(NOTIFICATION_ID, notification())
        // A repeated connect replaces the running tunnel and core instead of stacking a second one
        // on top.
        if (tun != null) stopTunnel()
        val fd = try {
            // The route with prefix 0 sends all IPv4 traffic into the TUN. Excluding this package
            // keeps the app's own connections outside it. Any exception while building yields null
            // and is handled like a missing descriptor.
            Builder()
                .setSession(node.name.ifBlank { node.host })
                .setMtu(MTU)
                .addAddress(InetAddress.getByAddress(byteArrayOf(10, 10, 14, 1)), 30)
                .addRoute(InetAddress.getByAddress(byteArrayOf(0, 0, 0, 0)), 0)
                .addDnsServer(InetAddress.getByAddress(byteArrayOf(1, 1, 1, 1)))
                .addDisallowedApplication(packageName)
                .establish()
        } catch (e: Exception) {
            Log.w(TAG, "establish failed", e)
            null
        }
        if (fd == null) {
            // Not prepared, or the system gave no TUN descriptor: nothing to run the core on.
            Log.w(TAG, "no TUN descriptor")
            return stop()
        }
        // tun keeps the ParcelFileDescriptor so stopTunnel can close it later; the core only gets
        // the raw fd number. A failure in initEnv or start still goes through stop(), which closes
        // the TUN stored here.
        tun = fd
        try {
            CoreManager.initEnv(this, this)
            CoreManager.start(buildConfig(node), fd.fd)
        } catch (e: Exception) {
            Log.e(TAG, "core start failed", e)
            return stop()
        }
        VpnController.reportState(true)
        // Each pass checks that this thread is still the current poller. Once stopTunnel clears
        // the field or a restart replaces it, an old thread exits at its next check even without
        // the interrupt. The loop also ends when the core stops running.
        poller = Thread {
            while (poller === Thread.currentThread() && CoreManager.isRunning()) {
                try {
                    // An interrupt during the sleep ends the loop at once instead of making one
                    // more traffic query.
                    Thread.sleep(1000)
                } catch (e: InterruptedException) {
                    break
                }
                val (up, down) = CoreManager.queryTraffic()
                VpnController.reportTraffic(up, down)
            }
        }.also { it.isDaemon = true }
        // As a daemon, the thread does not keep the process alive.
        poller?.start()
    }

    private fun stopTunnel() {
        // The poller is detached first, then the core is stopped, and the TUN is closed last,
        // after the core that read from it.
        poller?.interrupt()
        poller = null
        CoreManager.stop()
        try {
            // A failure while closing is only logged, so teardown still finishes and tun is
            // cleared.
            tun?.close()
        } catch (e: Exception) {
            Log.w(TAG, "close tun failed", e)
        }
        tun = null
    }

    private fun stop() {
        stopTunnel()
        // The false state is reported even when nothing was running, for example on a disconnect
        // with no tunnel.
        VpnController.reportState(false)
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    override fun onRevoke() {
        stop()
    }

    override fun onDestroy() {
        // Teardown only runs while a TUN is still held, so a destroy that follows stop() does not
        // report the state a second time.
        if (tun != null) stop()
        super.onDestroy()
    }

    private fun notification(): Notification {
        val manager = getSystemService(NotificationManager::class.java)
        // Notification channels exist from API 26 on; creating one that already exists changes
        // nothing, so this runs on every start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, getString(R.string.vpn_notification_channel), NotificationManager.IMPORTANCE_LOW)
            )
        }
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(getString(R.string.vpn_notification_title))
            .setContentText(getString(R.string.vpn_notification_text))
            .setOngoing(true)
            .build()
    }

    companion object {
        const val ACTION_CONNECT = "com.kl.accelerator.vpn.CONNECT"
        const val ACTION_DISCONNECT = "com.kl.accelerator.vpn.DISCONNECT"
        private const val TAG = "AcceleratorVpn"
        private const val CHANNEL_ID = "vpn"
        private const val NOTIFICATION_ID = 1
        private const val MTU = 1500

        /** The xray config: TUN traffic to the node over VLESS + REALITY, listed domains direct. */
        fun buildConfig(node: NodeConfig): String {
            // The user entry carries the node's uuid and flow, with encryption set to none as
            // VLESS requires.
            val user = JSONObject().put("id", node.uuid).put("encryption", "none").put("flow", node.flow)
            val proxy = JSONObject()
                .put("tag", "proxy")
                .put("protocol", node.protocol_type)
                .put("settings", JSONObject().put("vnext", JSONArray().put(
                    JSONObject().put("address", node.host).put("port", node.port).put("users", JSONArray().put(user))
                )))
                .put("streamSettings", JSONObject()
                    .put("network", "tcp")
                    .put("security", "reality")
                    .put("realitySettings", JSONObject()
                        .put("serverName", node.reality.server_name)
                        .put("publicKey", node.reality.public_key)
                        .put("shortId", node.reality.short_id)
                        .put("fingerprint", node.reality.fingerprint)))
            val rules = JSONArray()
            // With no direct domains the rules array stays empty, and all traffic goes to the
            // first outbound, proxy.
            if (node.direct_domains.isNotEmpty()) {
                rules.put(JSONObject().put("type", "field").put("domain", JSONArray(node.direct_domains)).put("outboundTag", "direct"))
            }
            // The empty stats object and the outbound uplink/downlink policy flags turn on the
            // counters that traffic queries read. Sniffing http and tls recovers domain names from
            // TUN packets so domain rules can match. IPIfNonMatch resolves a domain to an IP when
            // no domain rule matched it.
            return JSONObject()
                .put("log", JSONObject().put("loglevel", "warning"))
                .put("stats", JSONObject())
                .put("policy", JSONObject().put("system", JSONObject()
                    .put("statsOutboundUplink", true).put("statsOutboundDownlink", true)))
                .put("inbounds", JSONArray().put(JSONObject()
                    .put("tag", "tun").put("protocol", "tun")
                    .put("settings", JSONObject().put("name", "xray0").put("MTU", MTU))
                    .put("sniffing", JSONObject().put("enabled", true).put("destOverride", JSONArray().put("http").put("tls")))))
                .put("outbounds", JSONArray()
                    .put(proxy)
                    .put(JSONObject().put("tag", "direct").put("protocol", "freedom"))
                    .put(JSONObject().put("tag", "block").put("protocol", "blackhole")))
                .put("routing", JSONObject().put("domainStrategy", "IPIfNonMatch").put("rules", rules))
                .toString()
        }
    }
}
