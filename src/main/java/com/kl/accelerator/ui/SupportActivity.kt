package com.kl.accelerator.ui

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.kl.accelerator.R
import com.kl.accelerator.data.ApiClient
import com.kl.accelerator.data.launchRequest

/** Customer support: the server's support page in a WebView, back going back inside the page. */
class SupportActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_support)
        val webView = findViewById<WebView>(R.id.webView)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = WebViewClient()
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (webView.canGoBack()) webView.goBack() else finish()
            }
        })
        lifecycleScope.launchRequest({ ApiClient.api.config() }) { resp ->
            val url = resp.data?.support_url.orEmpty()
            if (url.isNotBlank()) webView.loadUrl(url)
        }
    }
}
