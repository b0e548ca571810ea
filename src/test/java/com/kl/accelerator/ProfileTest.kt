/*
 * Exercises the profile tab, avatar upload, team withdrawal, referral links and agent titles
 * against the stub server. It uses the Compose shell, the View shell, and view models built
 * directly with Flow collectors. Accounts are prepared through the server helpers and ApiClient
 * before each screen opens. The tests then check both what the UI shows and what the server
 * records, such as the balance, avatar, title and commission. The avatar test grants permissions
 * step by step and feeds activity results back through Robolectric to drive the camera and gallery
 * paths.
 */
package com.kl.accelerator

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.kl.accelerator.data.ApiClient
import com.kl.accelerator.model.TitleItem
import com.kl.accelerator.ui.MainActivity
import com.kl.accelerator.ui.OrderActivity
import com.kl.accelerator.ui.RechargeActivity
import com.kl.accelerator.ui.SettingsActivity
import com.kl.accelerator.ui.ProfileFragment
import com.kl.accelerator.ui.ReferralActivity
import com.kl.accelerator.ui.TeamActivity
import com.kl.accelerator.ui.TitleBenefitActivity
import com.kl.accelerator.ui.TitlePurchaseActivity
import com.kl.accelerator.ui.compose.ComposeMainActivity
import com.kl.accelerator.ui.compose.team.TeamViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ProfileTest : StubServerTest() {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    /**
     * A node counts only when its whole text equals the given string; a node that merely contains
     * it does not.
     */
    private fun shows(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    private fun buyTitle(username: String, key: String) {
        // Buys the title for the session signed in through ApiClient, paying from balance.
        ApiClient.api.purchaseTitle(mapOf("title_key" to key, "pay_type" to "balance")).execute()
    }

    @Test
    fun profileTabShowsUserTitlesAndWallet() {
        signIn("alice", balance = 1200.0)
        buyTitle("alice", "svip")
        launch(ComposeMainActivity::class.java)
        compose.onNodeWithText("我的").performClick()
        // Buying the super-VIP title from 1200.0 leaves ¥201.00, so that title costs 999.
        waitUntil { shows("超级VIP") && shows("余额 ¥201.00") && shows("在线加速设备：0 / 0") && shows("联合创始人") }
        compose.onNodeWithText("联合创始人").performClick()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(TitleBenefitActivity::class.java.name, intent.component?.className)
        // The tapped title reaches TitleBenefitActivity as JSON in title_item and is decoded with
        // Gson to check its key.
        assertEquals("founder", Gson().fromJson(intent.getStringExtra("title_item"), TitleItem::class.java).key)
        compose.onNodeWithText("设置").performScrollTo()
        for ((label, page) in listOf("充值" to RechargeActivity::class, "我的订单" to OrderActivity::class, "推广邀请" to ReferralActivity::class, "团队管理" to TeamActivity::class, "设置" to SettingsActivity::class)) {
            // The click is sent as a semantics action instead of a touch, so it does not depend on
            // where the item sits on screen after scrolling.
            compose.onNodeWithText(label).performSemanticsAction(SemanticsActions.OnClick)
            // The label doubles as the failure message, which names the entry that opened the
            // wrong page.
            assertEquals(label, page.java.name, shadowOf(app).nextStartedActivity?.component?.className)
        }
        compose.onNodeWithText("钱包授权").performClick()
        // With no wallet authorised, the dialog asks the user to choose a wallet.
        waitUntil { shows("未授权，请选择钱包完成授权") }
        compose.onNodeWithText("关闭").performClick()
        server.authorizeWallet("alice", "0x" + "cd".repeat(20))
        compose.onNodeWithText("钱包授权").performClick()
        // After the server authorises the address, reopening the dialog shows that address.
        waitUntil { shows("已授权：0x" + "cd".repeat(20)) }
    }

    /** View shell: the profile tab shows the user; a camera photo and then a gallery pick upload and become the avatar. */
    @Test
    fun viewProfileUploadsAvatarFromCameraAndGallery() {
        // An avatar on the stub server, so no image is fetched from outside this machine.
        server.createAccount("alice", "secret1", 0.0).avatar = server.baseUrl() + "avatars/none.jpg"
        signIn("alice")
        // Granting image access up front means the gallery path needs no permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Leaving the tab before its user, device and title answers arrive drops them without a crash.
        fun leaveProfile() {
            activity.switchTab(R.id.nav_home); activity.supportFragmentManager.executePendingTransactions()
            runMainLooperFor()
        }
        // Opening the tab and then leaving at once makes its pending answers arrive after the
        // fragment is gone.
        activity.switchTab(R.id.nav_profile); activity.supportFragmentManager.executePendingTransactions()
        leaveProfile()
        activity.switchTab(R.id.nav_profile)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as ProfileFragment
        // The username shown is alice followed by the server's id for the account.
        waitUntil { fragment.requireView().findViewById<TextView>(R.id.tvProfileUsername).text.toString() == "alice${server.account("alice").id}" }
        fun uploaded(expected: ByteArray) {
            // Waits until the server's avatar is set, matches Session.user, and is no longer the
            // placeholder; only then are the stored bytes compared with the upload.
            waitUntil { server.account("alice").avatar.let { it.isNotEmpty() && it == Session.user?.avatar && !it.endsWith("none.jpg") } }
            assertTrue(expected.contentEquals(java.net.URL(server.account("alice").avatar).readBytes()))
            assertEquals("头像更新成功", ShadowToast.getTextOfLatestToast())
        }
        // Camera: a permission request that comes back empty does not open it.
        fragment.requireView().findViewById<android.view.View>(R.id.btnChangeAvatar).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        // Empty permission and result arrays count as a refusal, so the app shows the permission
        // toast instead of opening the camera.
        activity.onRequestPermissionsResult(shadowOf(activity).lastRequestedPermission.requestCode, arrayOf(), intArrayOf())
        // Robolectric records the permission request as an activity started for a result, so the
        // camera intent has not been started.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).nextStartedActivityForResult.intent.action)
        assertEquals("需要相机/相册权限才能更换头像", ShadowToast.getTextOfLatestToast())
        // Once granted, the photo is written to a FileProvider URI in the cache dir, then uploaded.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        fragment.requireView().findViewById<android.view.View>(R.id.btnChangeAvatar).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        val capture = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        val output = capture.getParcelableExtra<Uri>(android.provider.MediaStore.EXTRA_OUTPUT)!!
        assertEquals("com.kl.accelerator.fileprovider", output.authority)
        // Encodes an 8 × 8 bitmap as JPEG at quality 90 to stand for the camera's photo.
        val photo = java.io.ByteArrayOutputStream().also { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
        app.contentResolver.openOutputStream(output)!!.use { it.write(photo) }
        // The result carries no data intent, because the photo was written to the URI passed as
        // EXTRA_OUTPUT.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null)
        uploaded(photo)
        val first = server.account("alice").avatar
        // Gallery: the picked file is uploaded and replaces it, also when the tab is left before the answer.
        fragment.requireView().findViewById<android.view.View>(R.id.btnChangeAvatar).performClick()
        val chooser = ShadowDialog.getLatestDialog() as AlertDialog
        // The second chooser entry starts the gallery pick.
        chooser.listView.performItemClick(null, 1, 1)
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        val image = File(app.cacheDir, "pick.jpg").apply { writeBytes(byteArrayOf(-1, -40, -1, -32, 1, 2, 3, 4)) }
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        // The tab is left before the upload answer arrives; the upload must still finish and
        // replace the avatar.
        leaveProfile()
        waitUntil { server.account("alice").avatar != first }
        uploaded(image.readBytes())
    }

    /** Withdrawal checks in order: account, minimum, pay password set, pay password right; then the fee. */
    @Test
    fun teamWithdrawal() {
        signIn("alice")
        server.credit("alice", 100.0, 0.0)
        launch(TeamActivity::class.java)
        // Waits for the team info and for the prompt to set a pay password, which the next tap
        // dismisses.
        waitUntil { shows("¥128000.00") && shows("设置支付密码") }
        compose.onNodeWithText("稍后").performClick()
        compose.onNodeWithText("提现金额").performScrollTo().performTextInput("50")
        // Entering 50 shows a 10% fee and an expected payout of ¥45.00, that is 50 − 5.
        assertTrue(shows("提现时间 00:00 - 23:59 · 手续费 10%，预计到账 ¥45.00"))

        // A separate TeamViewModel checks each refusal through its toast flow.
        val model = TeamViewModel(app)
        val toasts = mutableListOf<String>()
        var askedForPassword = false
        // Main.immediate runs the collectors on the test thread as soon as a toast or pay-password
        // request is emitted.
        val scope = CoroutineScope(Dispatchers.Main.immediate)
        scope.launch { model.toast.collect { toasts += it } }
        scope.launch { model.openPayPassword.collect { askedForPassword = true } }
        model.load()
        waitUntil { model.info.value != null }
        // Counting toasts before submitting makes submit return the toast this call produced.
        fun submit(account: String, amount: String, pwd: String): String {
            val before = toasts.size
            model.submit("commission", "alipay", account, "张三", amount, pwd)
            waitUntil { toasts.size > before }
            return toasts.last()
        }
        // The checks run in a fixed order, so each case fails only the first rule it breaks.
        assertEquals("请填写收款账号与姓名", submit("", "50", "123456"))
        assertEquals("最低提现金额为 ¥10.00", submit("a@b.c", "5", "123456"))
        assertEquals("请先设置支付密码", submit("a@b.c", "50", "123456"))
        // The missing pay password also emits on openPayPassword, which sets askedForPassword.
        assertTrue(askedForPassword)
        ApiClient.api.setPayPassword(mapOf("pay_password" to "123456")).execute()
        model.load()
        waitUntil { model.info.value?.has_pay_password == true }
        // Once a password is set, a value that is not six digits is refused before it is compared.
        assertEquals("支付密码为 6 位数字", submit("a@b.c", "50", "12ab"))
        assertEquals("支付密码错误", submit("a@b.c", "50", "654321"))
        // The 10% fee on 50 is 5.00, leaving 45.00 to be paid out.
        assertEquals("提现申请已提交，手续费 ¥5.00，预计到账 ¥45.00", submit("a@b.c", "50", "123456"))
        // The credited commission of 100.0 drops by the 50 withdrawn.
        waitUntil { model.info.value?.commission_balance == 50.0 }
        scope.cancel()
    }

    @Test
    fun referralCodeAndLink() {
        val alice = signIn("alice")
        // Making alice bob's referrer gives her one invited user.
        server.createAccount("bob", "secret1", 0.0).referrerId = alice.id
        launch(ReferralActivity::class.java)
        waitUntil { shows("已邀请 1 人") }
        assertTrue(shows(alice.id.toString()))
        compose.onNodeWithText("复制链接").performClick()
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        // The copied link is the server base, then invite/, then alice's id.
        assertEquals("${server.baseUrl()}invite/${alice.id}", clip.getItemAt(0).text.toString())
    }

    /** A title's benefits show; buying it with enough balance grants it, with too little it is refused. */
    @Test
    fun titleBenefitsAndPurchase() {
        signIn("alice", balance = 500.0)
        val titles = ApiClient.api.agentTitles().execute().body()!!.data!!.titles
        // The super-VIP title is passed as JSON, the same way the profile tab passes a title.
        val svip = Gson().toJson(titles.first { it.key == "svip" })
        val benefit = Robolectric.buildActivity(TitleBenefitActivity::class.java, Intent(app, TitleBenefitActivity::class.java).putExtra("title_item", svip)).setup().get()
        assertEquals("超级VIP", benefit.findViewById<TextView>(R.id.tvName).text.toString())
        val rows = benefit.findViewById<android.widget.LinearLayout>(R.id.benefitsContainer)
        // Granted benefits are marked ✓ and missing ones ✗, in the server's order.
        assertEquals(listOf("✓ 全球分红池 1%", "✗ 团队管理奖", "✗ 专属客服"), (0 until rows.childCount).map { rows.getChildAt(it).findViewById<TextView>(R.id.tvBenefit).text.toString() })
        benefit.findViewById<android.view.View>(R.id.btnBuy).performClick()
        val buy = shadowOf(app).nextStartedActivity
        assertEquals(TitlePurchaseActivity::class.java.name, buy.component?.className)

        // TitlePurchaseActivity is built from the intent that the buy button started.
        val purchase = Robolectric.buildActivity(TitlePurchaseActivity::class.java, buy).setup().get()
        purchase.findViewById<android.view.View>(R.id.btnSubmit).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        // 500.0 is below the 999 price, so the purchase is refused.
        assertEquals("余额不足，请先充值", ShadowToast.getTextOfLatestToast())
        server.setBalance("alice", 1000.0)
        purchase.findViewById<android.view.View>(R.id.btnSubmit).performClick()
        waitUntil { purchase.isFinishing }
        assertEquals("超级VIP", server.account("alice").title)
        // Buying from 1000.0 at 999 leaves 1.0.
        assertEquals(1.0, server.account("alice").balance, 0.001)
    }
}
