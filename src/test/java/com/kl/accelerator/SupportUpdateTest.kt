package com.kl.accelerator

import android.app.Application
import android.content.Intent
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.kl.accelerator.model.UpdateInfo
import com.kl.accelerator.ui.MainActivity
import com.kl.accelerator.ui.SupportActivity
import com.kl.accelerator.ui.UpdateChecker
import com.kl.accelerator.ui.compose.ComposeMainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SupportUpdateTest : StubServerTest() {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun supportTabOpensTheServersPage() {
        launch(ComposeMainActivity::class.java)
        compose.onNodeWithText("客服").performClick()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(SupportActivity::class.java.name, intent.component?.className)
        val support = Robolectric.buildActivity(SupportActivity::class.java, intent).setup().get()
        val webView = support.findViewById<WebView>(R.id.webView)
        waitUntil { shadowOf(webView).lastLoadedUrl != null }
        assertEquals(server.baseUrl() + "support", shadowOf(webView).lastLoadedUrl)
    }

    /** A higher version is offered at start, downloads with progress and goes to the installer. */
    @Test
    fun updateOfferedDownloadedAndInstalled() {
        server.latestVersionCode = 7
        server.latestVersionName = "5.6.7"
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        val offer = ShadowDialog.getLatestDialog() as AlertDialog
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { ShadowDialog.getLatestDialog() !== offer }
        val progress = ShadowDialog.getLatestDialog() as AlertDialog
        val percent = progress.findViewById<android.widget.TextView>(R.id.tvProgressPercent)!!
        var seen100 = false
        waitUntil { seen100 = seen100 || percent.text == "100%"; shadowOf(activity).peekNextStartedActivity() != null }
        assertTrue(seen100)
        val install = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("content", install.data?.scheme)
        assertEquals(512 * 1024L, File(app.cacheDir, "update.apk").length())
    }

    @Test
    fun sameVersionShowsNothing() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        waitUntil { Session.attributionReported }
        Thread.sleep(300)
        waitUntil { true }
        assertNull(ShadowDialog.getLatestDialog())
        assertTrue(UpdateChecker.isNewer(UpdateInfo(version_code = BuildConfig.VERSION_CODE + 1)))
        assertFalse(UpdateChecker.isNewer(UpdateInfo(version_code = BuildConfig.VERSION_CODE)))
    }
}
