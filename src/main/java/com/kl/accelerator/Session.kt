/*
 * Keeps the sign-in state and the app's settings in one private SharedPreferences file named
 * "session", with the user stored as Gson JSON. init must run before any property is read, because
 * prefs is lateinit. Writes use apply, so they reach disk in the background while later reads see
 * them at once. logout removes only the token and the user, so settings and device values outlive
 * a sign-out.
 */
package com.kl.accelerator

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import com.google.gson.Gson
import com.kl.accelerator.model.User
import java.util.UUID

/** The signed-in user, the token and the app's own choices, kept in SharedPreferences. */
object Session {
    private lateinit var prefs: SharedPreferences
    private val gson = Gson()

    fun init(context: Context) {
        prefs = context.getSharedPreferences("session", Context.MODE_PRIVATE)
    }

    var token: String
        get() = prefs.getString("token", "").orEmpty()
        set(value) = prefs.edit().putString("token", value).apply()

    var user: User?
        get() = prefs.getString("user", null)?.let { gson.fromJson(it, User::class.java) }
        set(value) = prefs.edit().putString("user", value?.let { gson.toJson(it) }).apply()

    /**
     * Signed in depends only on a non-empty token; whether a user is stored is not checked.
     */
    fun isLoggedIn(): Boolean = token.isNotEmpty()

    /** Stores what a sign-in returned. */
    fun login(token: String, user: User?) {
        this.token = token
        this.user = user
    }

    /** Ends the session; the device's own values (id, attribution) stay. */
    fun logout() {
        prefs.edit().remove("token").remove("user").apply()
    }

    var autoMode: Boolean
        get() = prefs.getBoolean("auto_mode", true)
        set(value) = prefs.edit().putBoolean("auto_mode", value).apply()

    var selectedNodeId: Int
        get() = prefs.getInt("selected_node_id", 0)
        set(value) = prefs.edit().putInt("selected_node_id", value).apply()

    /** Made once per install and kept. */
    val deviceId: String
        get() = prefs.getString("device_id", null) ?: UUID.randomUUID().toString().also {
            // The first read that finds no stored id makes a random UUID and saves it, so every
            // later read returns that same value.
            prefs.edit().putString("device_id", it).apply()
        }

    val deviceName: String get() = "${Build.MANUFACTURER} ${Build.MODEL}".trim()

    val deviceType: String get() = "android"

    var attributionReported: Boolean
        get() = prefs.getBoolean("attribution_reported", false)
        set(value) = prefs.edit().putBoolean("attribution_reported", value).apply()

    /** Referrer id the install attribution returned, offered on the invite-code page. */
    var pendingReferrer: Int
        get() = prefs.getInt("pending_referrer", 0)
        set(value) = prefs.edit().putInt("pending_referrer", value).apply()
}
