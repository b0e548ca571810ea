/*
 * Robolectric tests of sign-in, registration, WeChat sign-in, password reset and profile editing
 * against the stub server the base class provides. Each test seeds accounts on that server and
 * drives a screen through the compose rule, or a view model directly. It waits for the
 * asynchronous answer with waitUntil, then checks the stored account, the Session and the next
 * started activity.
 */
package com.kl.accelerator

import android.app.Activity
import android.app.Application
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.kl.accelerator.ui.ForgotPasswordActivity
import com.kl.accelerator.ui.InviteActivity
import com.kl.accelerator.ui.LoginActivity
import com.kl.accelerator.ui.PayPasswordActivity
import com.kl.accelerator.ui.ProfileEditActivity
import com.kl.accelerator.ui.SettingsActivity
import com.kl.accelerator.ui.compose.ComposeMainActivity
import com.kl.accelerator.ui.compose.auth.LoginViewModel
import com.kl.accelerator.ui.compose.auth.RegisterViewModel
import com.kl.accelerator.ui.compose.profile.ProfileEditViewModel
import com.kl.accelerator.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AccountTest : StubServerTest() {
    /**
     * An empty compose rule finds content in whatever activity launch starts, instead of owning an
     * activity itself.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    /**
     * nextStartedActivity removes the entry it returns, so each check sees only launches made
     * after the previous check; peekNextStartedActivity, used below, waits without removing.
     */
    private fun nextActivity() = shadowOf(app).nextStartedActivity?.component?.className

    @Test
    fun loginPageSignsInWithCaptcha() {
        server.createAccount("bob", "secret1", 0.0)
        launch(LoginActivity::class.java)
        compose.onNodeWithText("微信登录").assertExists()
        // The login page fetches a captcha when it opens, so the test waits until the server has
        // issued one before typing its answer.
        waitUntil { server.lastCaptchaAnswer().isNotEmpty() }
        compose.onNodeWithText("用户名/手机号").performTextInput("bob")
        compose.onNodeWithText("密码").performTextInput("secret1")
        compose.onNodeWithText("验证码").performTextInput(server.lastCaptchaAnswer())
        compose.onNodeWithText("登录").performClick()
        waitUntil { Session.isLoggedIn() }
        assertEquals("bob", Session.user?.username)
        assertEquals(ComposeMainActivity::class.java.name, nextActivity())
    }

    /** Each refusal gives its message and leaves no session; a captcha is good for one try. */
    @Test
    fun loginRefusals() {
        server.createAccount("bob", "secret1", 0.0)
        val model = LoginViewModel(app)
        val errors = mutableListOf<String>()
        fun attempt(name: String, pwd: String, captcha: () -> String) {
            // Each attempt waits for both a server answer and a shown image, so it answers the
            // captcha currently displayed.
            waitUntil { server.lastCaptchaAnswer().isNotEmpty() && model.captchaBitmap.value != null }
            model.username.value = name
            model.password.value = pwd
            model.captcha.value = captcha()
            // Counting entries before the call lets the wait notice when this attempt's callback,
            // success or error, has fired.
            val before = errors.size
            model.login(onSuccess = { errors += "ok" }, onError = { errors += it })
            waitUntil { errors.size > before }
        }
        // A blank username, a blank captcha, a wrong captcha and then a wrong password give the
        // four messages asserted below, in that order.
        attempt("", "secret1") { server.lastCaptchaAnswer() }
        attempt("bob", "secret1") { "" }
        attempt("bob", "secret1") { "ZZZZ" }
        // The wrong-captcha try uses that captcha up; waiting for a new bitmap instance makes the
        // last attempt answer a fresh one.
        val used = model.captchaBitmap.value
        waitUntil { model.captchaBitmap.value !== used }
        attempt("bob", "wrong1") { server.lastCaptchaAnswer() }
        // The list holds no "ok", so onSuccess never fired.
        assertEquals(listOf("请输入用户名和密码", "请输入验证码", "验证码错误", "用户名或密码错误"), errors)
        assertFalse(Session.isLoggedIn())
    }

    @Test
    fun registerWithReferrerThenLogOutAndInAgain() {
        val model = RegisterViewModel(app)
        waitUntil { model.captchaBitmap.value != null }
        /** Fills and sends the form; a captcha the server has seen is replaced before the next try. */
        fun register(name: String, email: String, pwd: String, referrer: String): String {
            model.username.value = name
            model.email.value = email
            model.password.value = pwd
            model.referrer.value = referrer
            model.captcha.value = server.lastCaptchaAnswer()
            val shown = model.captchaBitmap.value
            var result = ""
            model.register(onSuccess = { result = "ok" }, onFailure = { result = it })
            waitUntil { result.isNotEmpty() }
            // A new bitmap is awaited after a success, which reloads it here, or when the server
            // reports no current captcha answer. Otherwise the same captcha is reused for the next
            // try.
            if (result == "ok") model.loadCaptcha()
            if (server.lastCaptchaAnswer().isEmpty() || result == "ok") waitUntil { model.captchaBitmap.value !== shown }
            return result
        }
        // The refusals in order are a malformed email, a short password, a taken username and an
        // unknown referrer id. The success in between creates carol, whose id then works as dave's
        // referrer.
        assertEquals("请输入正确的邮箱", register("carol", "carol", "secret1", ""))
        assertEquals("密码至少6位", register("carol", "carol@example.com", "123", ""))
        assertEquals("ok", register("carol", "carol@example.com", "secret1", ""))
        val carol = server.account("carol")
        assertEquals("用户名已存在", register("carol", "c2@example.com", "secret1", ""))
        assertEquals("邀请码无效", register("dave", "dave@example.com", "secret1", "999"))
        assertEquals("ok", register("dave", "dave@example.com", "secret1", carol.id.toString()))
        assertEquals(carol.id, server.account("dave").referrerId)

        // Settings' log out ends the session; logging in again restores it.
        launch(SettingsActivity::class.java)
        // Each row click starts its activity while settings stays in place, so the next row can be
        // clicked on the same screen.
        compose.onNodeWithText("编辑资料").performClick()
        assertEquals(ProfileEditActivity::class.java.name, nextActivity())
        compose.onNodeWithText("支付密码").performClick()
        assertEquals(PayPasswordActivity::class.java.name, nextActivity())
        compose.onNodeWithText("v${BuildConfig.VERSION_NAME}").assertExists()
        compose.onNodeWithText("检查更新").performClick()
        // The update check answers asynchronously with a toast, so the test polls the latest toast
        // text.
        waitUntil { ShadowToast.getTextOfLatestToast() == "已是最新版本" }
        compose.onNodeWithText("退出登录").performClick()
        assertFalse(Session.isLoggedIn())
        // Logging out sends the user back to the main activity.
        assertEquals(ComposeMainActivity::class.java.name, nextActivity())
        signIn("dave")
        assertTrue(Session.isLoggedIn())
    }

    /** A new WeChat user lands on the invite page pre-filled from attribution; a known one goes home. */
    @Test
    fun wechatSignInAndInviteCode() {
        val carol = server.createAccount("carol", "secret1", 0.0)
        // Setting the pending referrer before sign-in is what fills carol's id into the invite
        // page checked below.
        Session.pendingReferrer = carol.id.toInt()
        fun deliver(code: String): String? {
            // Each delivery builds a fresh entry activity and calls onResp directly with a
            // successful auth response, so no SDK intent is involved.
            val activity = Robolectric.buildActivity(WXEntryActivity::class.java).setup().get()
            activity.onResp(SendAuth.Resp().apply { this.code = code; errCode = 0 })
            // peekNextStartedActivity waits without removing the entry, leaving it for
            // nextActivity to read.
            waitUntil { shadowOf(app).peekNextStartedActivity() != null }
            return nextActivity()
        }
        // The first delivery creates a new user who lands on the invite page. The same code
        // delivered again after logout reaches the main activity as a known user.
        assertEquals(InviteActivity::class.java.name, deliver("wx-code-1"))
        assertTrue(Session.isLoggedIn())
        val first = launch(InviteActivity::class.java)
        compose.onNodeWithText(carol.id.toString()).assertExists()
        compose.onNodeWithText("确认").performClick()
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(ComposeMainActivity::class.java.name, nextActivity())
        // Confirming the pre-filled id records carol as the WeChat user's referrer on the server.
        assertEquals(carol.id, server.account(Session.user!!.username).referrerId)
        // The first scenario is closed before relaunching, so the skip button is tested on a fresh
        // page.
        first.close()
        launch(InviteActivity::class.java)
        compose.onNodeWithText("暂不填写，直接进入").performClick()
        assertEquals(ComposeMainActivity::class.java.name, nextActivity())
        Session.logout()
        assertEquals(ComposeMainActivity::class.java.name, deliver("wx-code-1"))
    }

    @Test
    fun forgotPasswordShowsTheServerAnswer() {
        server.createAccount("bob", "secret1", 0.0)
        launch(ForgotPasswordActivity::class.java)
        compose.onNodeWithText("邮箱").performTextInput("nobody@example.com")
        compose.onNodeWithText("发送重置邮件").performClick()
        // The server's reply appears as on-screen text, so the test counts matching nodes; a plain
        // assertion would fail before the text arrives.
        waitUntil { compose.onAllNodesWithTextCount("该邮箱未注册") > 0 }
    }

    @Test
    fun profileEditChangesNicknameAndPassword() {
        signIn("bob")
        val model = ProfileEditViewModel(app)
        var result = ""
        fun save() {
            result = ""
            // Both callbacks write the same variable, so save only waits for an answer; the stored
            // nickname on the server is what shows success.
            model.saveNickname({ result = it }, { result = it })
            waitUntil { result.isNotEmpty() }
        }
        model.randomNickname()
        // A random nickname is a fixed prefix followed by six digits.
        assertTrue(model.nickname.value.matches(Regex("用户\\d{6}")))
        save()
        assertEquals(model.nickname.value, server.account("bob").nickname)
        model.setNickname("小明")
        save()
        assertEquals("小明", server.account("bob").nickname)
        model.setOldPassword("secret1")
        model.setNewPassword("newpass1")
        result = ""
        model.changePassword({ result = it }, { result = it })
        waitUntil { result.isNotEmpty() }
        // The change is checked against the account stored on the server, not against the callback
        // message.
        assertEquals("newpass1", server.account("bob").password)
        launch(ProfileEditActivity::class.java)
        // The profile page shows the username together with the id the server assigned.
        compose.onNodeWithText("账号：bob（ID: ${server.account("bob").id}）").assertExists()
    }

    @Test
    fun payPasswordPageSetsItAndReturnsOk() {
        signIn("bob")
        // The page is started for a result so the scenario can read the code it returns.
        val scenario = ActivityScenario.launchActivityForResult(PayPasswordActivity::class.java)
        compose.onNodeWithText("支付密码（6位数字）").performTextInput("123456")
        compose.onNodeWithText("再次输入").performTextInput("123456")
        compose.onNodeWithText("确认").performClick()
        waitUntil { server.account("bob").payPassword == "123456" }
        // waitForIdle lets the page finish its work after the server stores the password, so the
        // result is set before it is read.
        compose.waitForIdle()
        assertEquals(Activity.RESULT_OK, scenario.result.resultCode)
    }
}

/**
 * Counts nodes with the given text and gives zero instead of failing when there are none, which
 * lets it be used inside waitUntil.
 */
private fun androidx.compose.ui.test.junit4.ComposeTestRule.onAllNodesWithTextCount(text: String) =
    onAllNodes(androidx.compose.ui.test.hasText(text)).fetchSemanticsNodes().size
