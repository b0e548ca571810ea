/*
 * Drives the home screen, the connect flow and the node lists against the stub server, in both the
 * Compose shell and the View shell. Each test first sets up an account or plan through ApiClient
 * and sets Session where it needs to. It then launches an activity or builds HomeViewModel
 * directly, and polls with waitUntil until the asynchronous answers have been applied. Session is
 * both input and output here: tests set autoMode and selectedNodeId before launching, and read
 * them back after a tap. connectGatesAndVpnService also swaps in TunBuilder for
 * VpnService.Builder; its companion holds the single TUN descriptor that the next establish call
 * hands out.
 */
package com.kl.accelerator

import android.app.Application
import android.content.Intent
import android.net.VpnService
import android.os.ParcelFileDescriptor
import android.widget.TextView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.printToString
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.kl.accelerator.data.ApiClient
import com.kl.accelerator.model.NodeConfig
import com.kl.accelerator.model.RealityConfig
import com.kl.accelerator.ui.HomeFragment
import com.kl.accelerator.ui.MainActivity
import com.kl.accelerator.ui.NodeListActivity
import com.kl.accelerator.ui.compose.ComposeMainActivity
import com.kl.accelerator.ui.compose.home.HomeEvent
import com.kl.accelerator.ui.compose.home.HomeViewModel
import com.kl.accelerator.vpn.AcceleratorVpnService
import com.kl.accelerator.vpn.CoreManager
import com.kl.accelerator.vpn.VpnController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import libv2ray.SocketProtector
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class HomeTest : StubServerTest() {
    /**
     * The empty rule starts no activity of its own; tests launch their activities and use this
     * rule only to query the Compose content those activities show.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Signs in with a balance of 100 and pays for the plan from that balance, so the home screen
     * has a current plan; the order response is not checked.
     */
    private fun buyPlan(username: String, planId: Int = 1) {
        signIn(username, balance = 100.0)
        ApiClient.api.createOrder(mapOf("plan_id" to "$planId", "pay_type" to "balance")).execute()
    }

    @Test
    fun homeShowsPlanModeAndChosenNode() {
        buyPlan("alice")
        // Manual mode with node 2 makes the home screen name that node and the custom-node mode;
        // tapping the switch control must then set Session.autoMode back to true.
        Session.autoMode = false
        Session.selectedNodeId = 2
        launch(ComposeMainActivity::class.java)
        // The plan's traffic line appearing shows the plan answer has been rendered, so the node
        // and mode assertions below do not race it.
        waitUntil { compose.onAllNodes(androidx.compose.ui.test.hasText("剩余 100.0 GB / 共 100.0 GB")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("当前线路：日本 东京", substring = true).assertExists()
        compose.onNodeWithText("自定义节点").assertExists()
        compose.onNodeWithText("切换").performClick()
        compose.onNodeWithText("智能加速").assertExists()
        assertTrue(Session.autoMode)
    }

    /** Gates in order: login, the server's refusal without a plan, exhausted traffic, then permission; then the service. */
    @Test
    @Config(shadows = [TunBuilder::class])
    fun connectGatesAndVpnService() {
        val model = HomeViewModel(app)
        val events = mutableListOf<HomeEvent>()
        // Main.immediate runs the collector on the test thread as soon as an event is emitted, so
        // events fills in while the main looper is being idled.
        val scope = CoroutineScope(Dispatchers.Main.immediate)
        scope.launch { model.events.collect { events += it } }
        // [ready] is checked after the looper last runs, so no older answer can land between it and the click.
        fun tap(ready: () -> Boolean = { true }): HomeEvent {
            // Counting events before the click and waiting for the count to grow makes each tap
            // return the event this click produced, not one left from an earlier call.
            val before = events.size
            model.refresh()
            waitUntil { model.nodes.value.isNotEmpty() }
            // Advancing the main looper by 300 ms lets work posted by refresh run before ready is
            // checked.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300))
            waitUntil(condition = ready)
            model.onConnectClicked()
            waitUntil { events.size > before }
            return events.last()
        }
        assertEquals(HomeEvent.ShowLogin, tap())
        signIn("alice", balance = 100.0)
        assertEquals(HomeEvent.ShowToast("没有可用套餐，请先购买套餐"), tap())
        ApiClient.api.createOrder(mapOf("plan_id" to "1", "pay_type" to "balance")).execute()
        assertEquals(HomeEvent.RequestVpnPrepare, tap())
        // 200 × 1024 × 1024 × 1024 bytes is 200 GiB, twice the 100 GB plan, so the server marks
        // the plan as exhausted.
        server.useTraffic("alice", 200L * 1024 * 1024 * 1024)
        // This ready check calls refresh on every poll until currentPlan reports traffic_exhausted
        // == 1, so the click sees the exhausted plan rather than the earlier one.
        assertEquals(HomeEvent.ShowExhausted, tap { model.refresh(); model.currentPlan.value?.traffic_exhausted == 1 })
        // The collector is stopped here; from now on the test calls connect directly, as if the
        // system had granted the VPN permission.
        scope.cancel()

        // The permission granted, connect starts the VPN service with the fetched node.
        model.connect()
        // nextStartedService removes the intent it returns, so the later call after the second tap
        // sees only the disconnect intent.
        val started = shadowOf(app).nextStartedService
        assertEquals(AcceleratorVpnService.ACTION_CONNECT, started.action)
        assertEquals("127.0.0.1", VpnController.node?.host)
        // No TUN descriptor from the system: the service stops and says so.
        val service = Robolectric.buildService(AcceleratorVpnService::class.java, started).create().startCommand(0, 1)
        waitUntil { !VpnController.isRunning() && shadowOf(service.get()).isStoppedBySelf }
        assertFalse(model.vpnRunning.value)
        // With a TUN, the core runs on it and speeds follow.
        val pipe = ParcelFileDescriptor.createPipe()
        // establish hands this read end out once and then clears tun, so only the next start
        // command receives it.
        TunBuilder.tun = pipe[0]
        service.startCommand(0, 2)
        waitUntil { model.vpnRunning.value }
        assertTrue(CoreManager.isRunning())
        // Upload and download stay at zero until the core reports traffic, so this waits for the
        // first nonzero poll of each.
        waitUntil { model.upload.value > 0 && model.download.value > 0 }
        // Tapping again disconnects.
        model.onConnectClicked()
        val stop = shadowOf(app).nextStartedService
        assertEquals(AcceleratorVpnService.ACTION_DISCONNECT, stop.action)
        // withIntent feeds the disconnect intent to the same service instance, as start id 3.
        service.withIntent(stop).startCommand(0, 3)
        waitUntil { !model.vpnRunning.value }
        assertFalse(VpnController.isRunning() || CoreManager.isRunning())
        // Once the service has stopped, the download speed is reset to zero rather than keeping
        // its last value.
        assertEquals(0L, model.download.value)
        pipe[1].close()
    }

    /** Plays the device's part in VpnService.Builder: knows this app, hands out [tun] as the TUN descriptor. */
    @Implements(VpnService.Builder::class)
    class TunBuilder {
        /**
         * With this no-op in place, no package check runs when the builder is used by the test
         * app.
         */
        @Implementation
        fun verifyApp(packageName: String) = Unit

        @Implementation
        fun establish(): ParcelFileDescriptor? = tun.also { tun = null }

        companion object {
            /**
             * Held in the companion, so every TunBuilder shadow instance reads the same slot, and
             * it stays set until establish takes it.
             */
            var tun: ParcelFileDescriptor? = null
        }
    }

    @Test
    fun viewHomeAsksToLogIn() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val home = activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as HomeFragment
        // A node name that starts with the smart-acceleration prefix shows the home fragment has
        // loaded, so the connect press below reaches a ready screen.
        waitUntil { home.view?.findViewById<TextView>(R.id.tvNodeName)?.text?.startsWith("智能加速 · ") == true }
        home.requireView().findViewById<android.view.View>(R.id.btnConnect).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("您还未登录，登录后即可使用加速服务", dialog.findViewById<TextView>(android.R.id.message).text.toString())
    }

    /** The xray config carries the node; the core's totals become per-poll deltas. */
    @Test
    fun coreTrafficDeltas() {
        // The reality values and the direct domain list feed buildConfig. The asserts check that
        // they arrive in the first outbound and in the first routing rule.
        val node = NodeConfig(host = "127.0.0.1", port = 443, uuid = "u-1", reality = RealityConfig("pk", "sni.example", "ab12"), direct_domains = listOf("cn"))
        val config = JSONObject(AcceleratorVpnService.buildConfig(node))
        val proxy = config.getJSONArray("outbounds").getJSONObject(0)
        assertEquals("u-1", proxy.getJSONObject("settings").getJSONArray("vnext").getJSONObject(0).getJSONArray("users").getJSONObject(0).getString("id"))
        assertEquals("pk", proxy.getJSONObject("streamSettings").getJSONObject("realitySettings").getString("publicKey"))
        assertEquals("direct", config.getJSONObject("routing").getJSONArray("rules").getJSONObject(0).getString("outboundTag"))

        // The protector returns true for every socket it is given.
        CoreManager.initEnv(app, SocketProtector { true })
        CoreManager.start(config.toString(), 42)
        assertTrue(CoreManager.isRunning())
        // Each 50 ms pause lets the running core count some traffic before the next query.
        Thread.sleep(50)
        val (up, down) = CoreManager.queryTraffic()
        assertTrue(up > 0 && down > up)
        Thread.sleep(50)
        val (up2, _) = CoreManager.queryTraffic()
        // The second reading must be at least 1 and below the first reading plus 200. This holds
        // when queryTraffic reports only what flowed since the previous call, not a growing total.
        assertTrue(up2 in 1 until up + 200)
        // A restarted core counts from 0 again.
        CoreManager.start(config.toString(), 42)
        // Starting again on a running core resets the counters, so the first reading after the
        // restart is below the earlier one.
        assertTrue(CoreManager.queryTraffic().first < up)
        CoreManager.stop()
        assertFalse(CoreManager.isRunning())
        // Once stopped, queryTraffic reports (0, 0).
        assertEquals(0L to 0L, CoreManager.queryTraffic())
    }

    /** Nodes tab (Compose): online before offline, measured delays, a tap picks the node in manual mode. */
    @Test
    fun nodesTabChoosesNode() {
        launch(ComposeMainActivity::class.java)
        compose.onNodeWithText("节点").performClick()
        // Three nodes show a measured delay in ms; the offline marker belongs to the fourth.
        waitUntil { compose.onAllNodes(androidx.compose.ui.test.hasText("ms", substring = true)).fetchSemanticsNodes().size == 3 }
        compose.onNodeWithText("离线").assertExists()
        compose.onNodeWithText("美国 洛杉矶").performClick()
        // The tap sets selectedNodeId to 3 and turns off auto mode immediately, before the home
        // screen updates.
        assertEquals(3, Session.selectedNodeId)
        assertFalse(Session.autoMode)
        try {
            // Allows up to 15 s for the home screen to name the picked node.
            waitUntil(15000) { compose.onAllNodes(androidx.compose.ui.test.hasText("当前线路：美国 洛杉矶", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        } catch (e: AssertionError) {
            // What shows instead, for the CI log.
            println(compose.onAllNodes(androidx.compose.ui.test.isRoot()).onFirst().printToString(99))
            throw e
        }
    }

    /** View shell: NodeFragment lists online nodes first; NodeListActivity returns the pick. */
    @Test
    fun viewNodeListsChooseNode() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.switchTab(R.id.nav_nodes)
        // Measuring and laying out the list at 1080 × 4000 px makes RecyclerView create its rows
        // under Robolectric. The function then reads each row's delay text in display order.
        fun rows(root: android.view.View): List<String> {
            val list = root.findViewById<RecyclerView>(R.id.rvNodes)
            list.measure(0, 0); list.layout(0, 0, 1080, 4000)
            return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tvNodeDelay).text.toString() }
        }
        // Waits until the three online nodes show their delays; the offline one must be listed
        // last.
        waitUntil { rows(activity.window.decorView).count { it.endsWith("ms") } == 3 }
        assertEquals("离线", rows(activity.window.decorView).last())
        // The first row is an online node, and tapping it switches the home screen to manual mode
        // with that node.
        activity.findViewById<RecyclerView>(R.id.rvNodes).getChildAt(0).performClick()
        waitUntil { activity.findViewById<TextView>(R.id.tvNodeName)?.text?.startsWith("当前线路：") == true }
        assertFalse(Session.autoMode)
        assertEquals("自定义节点", activity.findViewById<TextView>(R.id.tvModeTitle).text.toString())
        val list = Robolectric.buildActivity(NodeListActivity::class.java).setup().get()
        // NodeListActivity loads its own copy of the list and shows four rows once it has arrived.
        waitUntil { rows(list.window.decorView).size == 4 }
        list.findViewById<RecyclerView>(R.id.rvNodes).getChildAt(0).performClick()
        // A pick finishes the activity and stores one of the three online node ids.
        assertTrue(list.isFinishing)
        assertTrue(Session.selectedNodeId in 1..3)
        // A node list that fails after the tab was left shows nothing and does not crash.
        ApiClient.baseUrl = "http://127.0.0.1:${java.net.ServerSocket(0).use { it.localPort }}/"
        // Opening the tab starts a node request, and leaving at once means its failure arrives
        // after the fragment is gone. runMainLooperFor lets that failure be delivered.
        activity.switchTab(R.id.nav_nodes); activity.supportFragmentManager.executePendingTransactions()
        activity.switchTab(R.id.nav_home); activity.supportFragmentManager.executePendingTransactions()
        runMainLooperFor()
    }
}
