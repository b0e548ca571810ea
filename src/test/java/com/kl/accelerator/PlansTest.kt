/*
 * Covers the plan list, order confirmation, the payment branches and recharging, checked against
 * the stub server in both the Compose and View shells. The plan screens pass the chosen plan to
 * ConfirmOrderActivity as plan_id, plan_price and plan_desc extras, which the tests read back from
 * the next started activity. The payment tests either tap Compose buttons or call
 * ConfirmOrderViewModel directly. They then check the balance, plans and orders that the server
 * holds for the account.
 */
package com.kl.accelerator

import android.app.Application
import android.content.Intent
import android.widget.TextView
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.kl.accelerator.data.ApiClient
import com.kl.accelerator.ui.ConfirmOrderActivity
import com.kl.accelerator.ui.MainActivity
import com.kl.accelerator.ui.OrderActivity
import com.kl.accelerator.ui.RechargeActivity
import com.kl.accelerator.ui.compose.ComposeMainActivity
import com.kl.accelerator.ui.compose.wallet.ConfirmOrderViewModel
import com.kl.accelerator.ui.compose.wallet.OrderViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlansTest : StubServerTest() {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Uses hasText without substring matching, so a node counts only when its whole text equals
     * the given string.
     */
    private fun shows(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun plansTabByPeriodAndBuy() {
        launch(ComposeMainActivity::class.java)
        compose.onNodeWithText("套餐").performClick()
        // The monthly period is shown first, so only monthly plans are listed until another period
        // tab is tapped.
        waitUntil { shows("月付高级版") }
        assertTrue(shows("新用户可免费试用 1 天 · 1 GB，注册后自动开通"))
        assertTrue(shows("月付基础版") && !shows("季付基础版"))
        compose.onNodeWithText("季付").performClick()
        waitUntil { shows("季付基础版") && !shows("月付基础版") }
        compose.onNodeWithText("年付").performClick()
        waitUntil { shows("年付尊享版") }
        // onNodeWithText requires a single match, so the annual list must show exactly one buy
        // button here.
        compose.onNodeWithText("购买").performClick()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(ConfirmOrderActivity::class.java.name, intent.component?.className)
        // The annual plan is id 4 at 288.0, and its description combines the 365-day period with
        // unlimited traffic.
        assertEquals(4, intent.getIntExtra("plan_id", 0))
        assertEquals(288.0, intent.getDoubleExtra("plan_price", 0.0), 0.001)
        assertEquals("365天 · 不限流量", intent.getStringExtra("plan_desc"))
    }

    @Test
    fun viewPlansTab() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.switchTab(R.id.nav_plans)
        fun names(): List<String> {
            val list = activity.findViewById<RecyclerView>(R.id.rvPlans) ?: return emptyList()
            // Measures and lays out the list at 1080 × 4000 px so RecyclerView creates its rows
            // under Robolectric; the names are read in display order.
            list.measure(0, 0); list.layout(0, 0, 1080, 4000)
            return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tvPlanName).text.toString() }
        }
        waitUntil { names() == listOf("月付基础版", "月付高级版") }
        assertEquals("新用户可免费试用 1 天 · 1 GB，注册后自动开通", activity.findViewById<TextView>(R.id.tvTrialText).text.toString())
        activity.findViewById<TextView>(R.id.tvTabQuarter).performClick()
        waitUntil { names() == listOf("季付基础版") }
        // The only quarterly plan's buy button opens the confirm screen with plan_id 3.
        activity.findViewById<RecyclerView>(R.id.rvPlans).getChildAt(0).findViewById<android.view.View>(R.id.btnBuy).performClick()
        assertEquals(3, shadowOf(app).nextStartedActivity.getIntExtra("plan_id", 0))
    }

    /** Too little balance goes to recharge; enough activates the plan; the order shows as paid. */
    @Test
    fun confirmOrderWithBalance() {
        signIn("alice")
        val extras = Intent(app, ConfirmOrderActivity::class.java)
            .putExtra("plan_id", 2).putExtra("plan_name", "月付高级版").putExtra("plan_price", 30.0).putExtra("plan_desc", "30天 · 300 GB")
        launch<ConfirmOrderActivity>(extras)
        compose.onNodeWithText("立即支付").performClick()
        // The balance left by signIn is below the 30.0 price, so paying opens RechargeActivity
        // instead of creating a paid order.
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(RechargeActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        server.setBalance("alice", 50.0)
        compose.onNodeWithText("立即支付").performClick()
        waitUntil { server.account("alice").plans.isNotEmpty() }
        // With 50.0 available, paying the 30.0 plan leaves 50 − 30 = 20.
        assertEquals(20.0, server.account("alice").balance, 0.001)
        assertEquals(1, ApiClient.api.myPlans().execute().body()!!.data!!.plans.single().active)

        val orders = launch(OrderActivity::class.java)
        waitUntil { shows("已支付") }
        assertEquals(2, compose.onAllNodes(hasText("月付高级版")).fetchSemanticsNodes().size)
        // A reload that cannot reach the server keeps the orders shown.
        ApiClient.baseUrl = "http://127.0.0.1:${java.net.ServerSocket(0).use { it.localPort }}/"
        orders.onActivity { ViewModelProvider(it)[OrderViewModel::class.java].load() }
        runMainLooperFor()
        assertTrue(shows("已支付"))
    }

    /** WeChat and Alipay leave an unpaid order with its pay URL; USDT needs an authorised wallet first. */
    @Test
    fun payBranches() {
        signIn("alice")
        val model = ConfirmOrderViewModel(app)
        model.loadPayMethods()
        waitUntil { model.usdtVisible.value && model.wechatVisible.value && model.alipayVisible.value }
        model.setPlanId(1)
        model.setPlanPrice(15.0)
        // outcome stays empty until confirm calls one of the callbacks, each of which writes its
        // own tag; waitUntil polls for that tag, and pay returns it.
        fun pay(type: String): String {
            var outcome = ""
            model.setPayType(type)
            model.confirm(
                onPaid = { outcome = "paid" }, onPayWebView = { outcome = "url:$it" }, onUsdtOrder = { outcome = "usdt:${it?.amount}" },
                onNeedRecharge = { outcome = "recharge" }, onNeedAuth = { outcome = "auth" }, onToast = { outcome = "toast:$it" },
            )
            waitUntil { outcome.isNotEmpty() }
            return outcome
        }
        assertTrue(pay("wxpay").startsWith("url:${server.baseUrl()}pay/"))
        assertTrue(pay("alipay").startsWith("url:"))
        // Without an authorised wallet, USDT asks for authorisation and creates no order.
        assertEquals("auth", pay("usdt"))
        server.authorizeWallet("alice", "0x" + "ab".repeat(20))
        // Once the wallet is authorised, the 15.0 plan gives a USDT order of 2.08.
        assertEquals("usdt:2.08", pay("usdt"))
        // Three orders exist, from wxpay, alipay and the second usdt call, and all are still
        // unpaid with status 0.
        assertEquals(listOf(0, 0, 0), server.orders("alice").map { it.status })
        model.setPlanPrice(1.0)
        // A client price of 1.0 no longer matches the server's price for plan 1, so the order is
        // refused with the price-changed toast.
        assertEquals("toast:套餐价格已变动，请刷新后重试", pay("wxpay"))
    }

    /** A recharge opens its pay URL; the balance only moves once that order is paid. */
    @Test
    fun rechargeBalance() {
        signIn("alice")
        launch(RechargeActivity::class.java)
        // Picks the ¥50 preset amount before submitting.
        compose.onNodeWithText("¥50").performClick()
        compose.onNodeWithText("立即充值").performClick()
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        val view = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        val order = server.orders("alice").single()
        // The opened URL is the server base, then pay/, then the order number.
        assertEquals(server.baseUrl() + "pay/" + order.orderNo, view.dataString)
        assertEquals(0.0, server.account("alice").balance, 0.001)
        // Marking the order paid on the server is what credits the 50.0.
        server.markPaid(order.orderNo)
        assertEquals(50.0, server.account("alice").balance, 0.001)
    }
}
