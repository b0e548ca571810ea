package com.kl.accelerator

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.kl.accelerator.ui.LoginActivity
import com.kl.accelerator.ui.MainActivity
import com.kl.accelerator.ui.compose.ComposeMainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The two starts the README gives; each writes a screenshot of what shows. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest : StubServerTest() {

    @Test
    fun composeShell() {
        signIn("alice")
        val activity = Robolectric.buildActivity(ComposeMainActivity::class.java).setup().get()
        waitUntil { server.versionReports.isNotEmpty() }
        assertEquals("5.6.6", server.versionReports[0]["version_name"])
        screenshot(activity.window.decorView, "compose-shell")
    }

    @Test
    fun viewShell() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        waitUntil { server.attributions.containsKey(Session.deviceId) }
        val nav = activity.findViewById<BottomNavigationView>(R.id.bottomNav)
        assertEquals(R.id.nav_home, nav.selectedItemId)
        // Logged out, the profile tab asks for a login and home stays selected.
        nav.selectedItemId = R.id.nav_profile
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertEquals(R.id.nav_home, nav.selectedItemId)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) is com.kl.accelerator.ui.HomeFragment)
        screenshot(activity.window.decorView, "view-shell")
    }
}
