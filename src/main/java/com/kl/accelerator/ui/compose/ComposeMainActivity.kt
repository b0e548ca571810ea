package com.kl.accelerator.ui.compose

import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

import com.kl.accelerator.Session
import com.kl.accelerator.data.ApiClient
import com.kl.accelerator.model.ApiResponse
import com.kl.accelerator.ui.UpdateChecker
import com.kl.accelerator.ui.compose.theme.AcceleratorTheme

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Compose shell — hosts Home / Nodes / Plans / Profile.
 */
class ComposeMainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { AcceleratorTheme { MainScaffold() } }
        UpdateChecker.autoCheck(this)
        reportVersion()
    }

    private fun reportVersion() {
        // Nothing is sent without a logged-in session.
        if (!Session.isLoggedIn()) return
        // Fixed strings, not read from the installed package, so they must be kept in step by
        // hand.
        val body = mapOf(
            "version_name" to "5.6.6",
            "version_code" to "6",
        )
        // Asynchronous and fire-and-forget: both callbacks are empty, so results and failures are
        // ignored and onCreate never waits.
        ApiClient.api.reportVersion(body).enqueue(object : Callback<ApiResponse<Any>> {
            override fun onResponse(call: Call<ApiResponse<Any>>, response: Response<ApiResponse<Any>>) {}
            override fun onFailure(call: Call<ApiResponse<Any>>, t: Throwable) {}
        })
    }
}
