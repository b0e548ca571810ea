/*
 * Receives the result of a WeChat sign-in through the SDK's event handler and trades its code with
 * the server for a session token. A new user then goes to the invite page and a known user to the
 * main screen. A cancelled, failed or unrelated response shows a toast and closes the activity.
 */
package com.kl.accelerator.wxapi

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.activity.ComponentActivity
import com.kl.accelerator.App
import com.kl.accelerator.Session
import com.kl.accelerator.data.ApiClient
import com.kl.accelerator.data.launchRequest
import com.kl.accelerator.ui.InviteActivity
import com.kl.accelerator.ui.compose.ComposeMainActivity
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

/** WeChat's answer to the sign-in request: signs in with its code; a new user goes on to the invite page. */
class WXEntryActivity : ComponentActivity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val api = (application as App).wxApi
        // With no SDK instance, or an intent the SDK does not handle, no callback will come, so
        // the activity closes right away.
        if (api == null || !api.handleIntent(intent, this)) finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent pointing at the newer delivery.
        setIntent(intent)
        (application as App).wxApi?.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {
        finish()
    }

    override fun onResp(resp: BaseResp?) {
        // Only a successful auth response continues; any other response type counts as cancelled,
        // as does a failure code.
        if (resp !is SendAuth.Resp || resp.errCode != BaseResp.ErrCode.ERR_OK) {
            Toast.makeText(this, "微信登录已取消", Toast.LENGTH_SHORT).show()
            return finish()
        }
        lifecycleScope.launchRequest({ ApiClient.api.wechatLogin(mapOf("code" to resp.code)) }) { result ->
            val data = result.data
            if (result.isSuccess && data != null && data.token.isNotEmpty()) {
                Session.login(data.token, data.user)
                val next = if (data.is_new_user) InviteActivity::class.java else ComposeMainActivity::class.java
                // NEW_TASK with CLEAR_TASK empties the back stack, so pressing back cannot return
                // to this activity or the pages before it.
                startActivity(Intent(this, next).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            } else {
                Toast.makeText(this, result.msg.ifBlank { "微信登录失败" }, Toast.LENGTH_SHORT).show()
            }
            // The activity finishes after either outcome, but only once the server has answered.
            finish()
        }
    }
}
