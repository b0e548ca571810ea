/*
 * Sets up app-wide state when the process starts: the Session store is opened, then a WeChat
 * handle is created and registered only if the app-id property holds a non-blank value.
 */
package com.kl.accelerator

import android.app.Application
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class App : Application() {

    /** WeChat SDK handle; null when no WeChat app id is set (the login screen then says so). */
    var wxApi: IWXAPI? = null
        private set

    override fun onCreate() {
        super.onCreate()
        // Session keeps its prefs in a lateinit field, so it must be opened here before any screen
        // reads the token or settings.
        Session.init(this)
        val appId = System.getProperty(WECHAT_APP_ID).orEmpty()
        if (appId.isNotBlank()) {
            wxApi = WXAPIFactory.createWXAPI(this, appId, true).also { it.registerApp(appId) }
        }
    }

    companion object {
        /** Setting (system property) that holds the WeChat open-platform app id. */
        const val WECHAT_APP_ID = "wechat.app.id"
    }
}
