package com.kl.accelerator

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import com.kl.accelerator.data.ApiClient
import androidx.core.content.FileProvider
import androidx.test.core.app.ActivityScenario
import org.junit.After
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import stub.StubApiServer
import java.io.File

/** Runs each test against a fresh stub API server on 127.0.0.1. */
abstract class StubServerTest {
    lateinit var server: StubApiServer

    @Before
    fun startServer() {
        // FileProvider keeps the roots it read per authority, and each test has its own data dir.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        server = StubApiServer().start()
        ApiClient.baseUrl = server.baseUrl()
    }

    private val scenarios = mutableListOf<ActivityScenario<*>>()

    /** Launches an activity for the test; it is closed when the test ends. */
    fun <A : Activity> launch(activity: Class<A>): ActivityScenario<A> = ActivityScenario.launch(activity).also { scenarios += it }

    fun <A : Activity> launch(intent: Intent): ActivityScenario<A> = ActivityScenario.launch<A>(intent).also { scenarios += it }

    @After
    fun stopServer() {
        scenarios.forEach { runCatching { it.close() } }
        server.stop()
    }

    /** Runs the main looper until [condition] holds; fails after [timeoutMs]. */
    fun waitUntil(timeoutMs: Long = 8000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
        if (!condition()) throw AssertionError("condition not met in $timeoutMs ms")
    }

    /** Runs the main looper for about [ms], so answers that come in meanwhile are delivered. */
    fun runMainLooperFor(ms: Long = 800) = repeat((ms / 20).toInt()) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }

    /** Signs [username] in through the server, as the login page would, and stores the session. */
    fun signIn(username: String, balance: Double = 0.0): StubApiServer.Account {
        val account = server.account(username) ?: server.createAccount(username, "secret1", balance)
        val key = ApiClient.api.captcha().execute().body()!!.data!!.key
        val body = mapOf("username" to username, "password" to account.password, "captcha" to server.lastCaptchaAnswer(), "captcha_key" to key)
        val result = ApiClient.api.login(body).execute().body()!!.data!!
        Session.login(result.token, result.user)
        return account
    }

    /** Draws [view] into a PNG under target/screenshots and gives its path. */
    fun screenshot(view: View, name: String): File {
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screenshots/$name.png").absoluteFile
        file.parentFile!!.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: $file")
        return file
    }
}
