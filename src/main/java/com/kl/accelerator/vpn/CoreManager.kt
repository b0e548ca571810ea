package com.kl.accelerator.vpn

import android.content.Context
import android.util.Log
import go.Seq
import java.io.File
import java.io.FileOutputStream
import java.security.SecureRandom
import java.util.Base64
import libv2ray.CoreCallbackHandler
import libv2ray.CoreController
import libv2ray.Libv2ray
import libv2ray.SocketProtector

/**
 * Thin wrapper around libv2ray's [CoreController].
 *
 * The core env (asset path + xudp base key) is initialized once per process,
 * and a single [CoreController] is created lazily via
 * [Libv2ray.newCoreController] with a static [CoreCallbackHandler].
 *
 * The xudp base key is a 32-byte URL-base64 string, persisted in
 * SharedPreferences and reused across sessions.
 */
object CoreManager {

    private const val TAG = "CoreManager"

    @Volatile
    private var controller: CoreController? = null

    @Volatile
    private var envInitialized: Boolean = false

    // Totals from the previous poll, used to compute deltas.
    @Volatile
    private var lastUpload: Long = 0L

    @Volatile
    private var lastDownload: Long = 0L

    private val callback = object : CoreCallbackHandler {
        override fun startup(): Long {
            Log.i(TAG, "core startup")
            return 0L
        }

        override fun shutdown(): Long {
            Log.i(TAG, "core shutdown")
            return 0L
        }

        override fun onEmitStatus(code: Long, status: String): Long {
            Log.i(TAG, "onEmitStatus: $status")
            return 0L
        }
    }

    /** Whether [CoreController.isRunning] is true. */
    fun isRunning(): Boolean = controller?.isRunning == true

    /**
     * Initialize the core env exactly once per process.
     */
    @Synchronized
    fun initEnv(context: Context, protector: SocketProtector) {
        // The flag is set before any setup work, so later calls return even if that work throws.
        if (envInitialized) return
        envInitialized = true

        // Give the Go runtime an Android context.
        Seq.setContext(context.applicationContext)

        val filesDir = context.filesDir.absolutePath
        copyGeodata(context, filesDir)

        // Persisted 32-byte base64-url key for xudp.
        val xudpKey = getXudpKey(context)

        Libv2ray.initCoreEnv(filesDir, xudpKey)
        Libv2ray.registerSocketProtector(protector)
    }

    /**
     * Copies geosite.dat & geoip.dat out of the APK assets into the app's
     * internal files dir so the xray core can read them with absolute paths.
     * Idempotent — skips if file is non-empty already.
     */
    private fun copyGeodata(context: Context, destDir: String) {
        val files = listOf("geosite.dat", "geoip.dat")
        for (name in files) {
            val target = File(destDir, name)
            // An empty file is copied again, so a zero-length leftover is replaced.
            if (target.exists() && target.length() > 0) continue
            try {
                context.assets.open(name).use { input ->
                    FileOutputStream(target).use { output ->
                        input.copyTo(output)
                    }
                }
                Log.i(TAG, "copied $name -> $target")
            } catch (e: Exception) {
                // Failures are only logged.
                Log.w(TAG, "copy $name failed: ${e.message}")
            }
        }
    }

    /**
     * 32-byte base64-url key, stored in SharedPreferences and reused across
     * launches; a new one is generated if missing or invalid.
     */
    private fun getXudpKey(context: Context): String {
        val prefs = context.applicationContext
            .getSharedPreferences("vpn_accelerator", Context.MODE_PRIVATE)
        val existing = prefs.getString("xudp_key", null)
        if (existing != null) {
            // Validate length (32 bytes when decoded as base64-url).
            val isValid = runCatching {
                // Invalid base64 throws, and runCatching turns that into false, so a new key is
                // generated.
                Base64.getUrlDecoder().decode(existing).size == 32
            }.getOrDefault(false)
            if (isValid) return existing
        }
        val raw = ByteArray(32).also { SecureRandom().nextBytes(it) }
        // 32 bytes encode to 43 characters without padding; the decoder above accepts unpadded
        // input.
        val encoded = Base64.getUrlEncoder().withoutPadding().encodeToString(raw)
        prefs.edit().putString("xudp_key", encoded).apply()
        return encoded
    }

    /**
     * Creates the [CoreController] if needed and starts the loop with
     * [configJson] and the TUN file descriptor [tunFd].
     */
    @Synchronized
    fun start(configJson: String, tunFd: Int) {
        if (controller == null) {
            controller = Libv2ray.newCoreController(callback)
        }
        // Both start and stop are synchronized and nothing sets controller back to null, so it is
        // non-null here.
        val ctrl = controller!!
        // Stop a loop that is still running before restarting.
        if (ctrl.isRunning) ctrl.stopLoop()
        // Reset traffic accumulators so new session returns deltas from 0.
        lastUpload = 0
        lastDownload = 0
        ctrl.startLoop(configJson, tunFd)
    }

    /** Stops the running core loop. Safe to call when not running. */
    @Synchronized
    fun stop() {
        try {
            // When the loop is not running, this does nothing.
            controller?.let { if (it.isRunning) it.stopLoop() }
        } catch (e: Exception) {
            Log.e(TAG, "stop failed", e)
        }
    }

    /** Returns the core version string, or "Unknown" on failure. */
    fun version(): String = try {
        Libv2ray.checkVersionX()
    } catch (e: Exception) {
        "Unknown"
    }

    /**
     * Returns (uploadDelta, downloadDelta) since the last call, summed over
     * all outbound traffic stats reported by the core.
     * Returns a [Pair] where first=upload bytes, second=download bytes.
     */
    fun queryTraffic(): Pair<Long, Long> {
        val ctrl = controller ?: return 0L to 0L
        if (!ctrl.isRunning) return 0L to 0L
        var upBytes = 0L
        var downBytes = 0L
        val raw = try {
            ctrl.queryAllOutboundTrafficStats()
        } catch (e: Exception) {
            Log.e(TAG, "queryTraffic failed", e)
            // The stored totals stay, so the next poll's delta also covers this one.
            return 0L to 0L
        }
        // Format: "tag,direction,value;tag,direction,value;..."
        for (record in raw.split(';')) {
            if (record.isBlank()) continue
            // With limit 3, any extra commas stay in the value segment, which then fails
            // toLongOrNull and the record is skipped.
            val segs = record.split(',', limit = 3)
            if (segs.size != 3) continue
            val v = segs[2].toLongOrNull() ?: continue
            // Directions other than these two are ignored.
            when (segs[1]) {
                "uplink" -> upBytes += v
                "downlink" -> downBytes += v
            }
        }
        // Convert absolute -> delta since last poll. If counters went down,
        // report 0 instead of a negative value.
        val deltaUp = if (upBytes >= lastUpload) upBytes - lastUpload else 0L
        val deltaDown = if (downBytes >= lastDownload) downBytes - lastDownload else 0L
        // Totals are stored even when they dropped, so the next delta is measured from the lower
        // value: previous 1000, now 200 gives 0, then 500 gives 300.
        lastUpload = upBytes
        lastDownload = downBytes
        return deltaUp to deltaDown
    }
}
