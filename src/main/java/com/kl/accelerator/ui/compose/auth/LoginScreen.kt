/*
 * Renders the login form in Jetpack Compose and passes every action to LoginViewModel. The text
 * fields read from and write straight into the model's username, password and captcha holders. The
 * loading, wechatEnabled and captchaBitmap flows are collected as state and decide what is shown.
 * On first composition the screen asks the model to load its config. The login button calls
 * model.login with callbacks that either open ComposeMainActivity and finish the host activity or
 * show the error in a toast. A WeChat button, shown only when enabled, sends an auth request
 * through the App's wxApi, and two links open the forgot-password and registration screens.
 */
package com.kl.accelerator.ui.compose.auth

import android.app.Activity
import android.content.Intent
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.kl.accelerator.App
import com.kl.accelerator.ui.ForgotPasswordActivity
import com.kl.accelerator.ui.RegisterActivity
import com.kl.accelerator.ui.compose.ComposeMainActivity
import com.kl.accelerator.ui.compose.components.GradientButton
import com.kl.accelerator.ui.compose.theme.primaryBlue
import com.kl.accelerator.ui.compose.theme.textSecondary
import com.kl.accelerator.ui.compose.theme.wechatGreen
import com.tencent.mm.opensdk.modelmsg.SendAuth

/**
 * The default viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so the
 * same model survives recomposition and configuration changes.
 */
@Composable
fun LoginScreen(model: LoginViewModel = viewModel()) {
    // Keyed on Unit, so loadConfig runs once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { model.loadConfig() }
    val context = LocalContext.current
    // collectAsState turns each flow into Compose state, so any new value recomposes the parts
    // that read it.
    val loading by model.loading.collectAsState()
    val wechatEnabled by model.wechatEnabled.collectAsState()
    val captchaBitmap by model.captchaBitmap.collectAsState()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 28.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(Modifier.height(60.dp))
        Text("欢迎回来", style = MaterialTheme.typography.headlineLarge, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(6.dp))
        Text("登录后开始极速加速", style = MaterialTheme.typography.bodyMedium, color = textSecondary)
        Spacer(Modifier.height(36.dp))

        OutlinedTextField(
            value = model.username.value,
            onValueChange = { model.username.value = it },
            label = { Text("用户名/手机号") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        Spacer(Modifier.height(14.dp))
        // The transformation only masks what is drawn, and the model still receives the typed
        // characters unchanged.
        OutlinedTextField(
            value = model.password.value,
            onValueChange = { model.password.value = it },
            label = { Text("密码") },
            visualTransformation = PasswordVisualTransformation(),
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        Spacer(Modifier.height(14.dp))
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the captcha field whatever width is left after the 12dp spacer and
            // the fixed 110dp image slot.
            OutlinedTextField(
                value = model.captcha.value,
                onValueChange = { model.captcha.value = it },
                label = { Text("验证码") },
                singleLine = true,
                modifier = Modifier.weight(1f)
            )
            Spacer(Modifier.size(12.dp))
            // Image returns Unit, so let yields a non-null value and the elvis branch runs only
            // when captchaBitmap is null. Both the image and the placeholder have the same 110x44
            // size and call loadCaptcha, so tapping either one fetches a new captcha.
            captchaBitmap?.let { bmp ->
                Image(
                    bitmap = bmp.asImageBitmap(),
                    contentDescription = "验证码",
                    modifier = Modifier
                        .size(110.dp, 44.dp)
                        .clickable { model.loadCaptcha() }
                )
            } ?: Text(
                "点击加载",
                color = primaryBlue,
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier
                    .size(110.dp, 44.dp)
                    .clickable { model.loadCaptcha() }
            )
        }
        Spacer(Modifier.height(24.dp))
        // While loading is true, the button is disabled and its label changes, so taps can't start
        // another login. On success, the main activity starts and the host is finished only if the
        // context really is an Activity.
        GradientButton(
            text = if (loading) "登录中..." else "登录",
            onClick = { model.login(
                onSuccess = {
                    context.startActivity(Intent(context, ComposeMainActivity::class.java))
                    (context as? Activity)?.finish()
                },
                onError = { Toast.makeText(context, it, Toast.LENGTH_SHORT).show() }
            ) },
            enabled = !loading
        )
        Spacer(Modifier.height(16.dp))
        if (wechatEnabled) {
            // wxApi is read from the App on every tap. If it is null, one toast is shown. If
            // WeChat is not installed, a different toast is shown. Otherwise a request is sent.
            OutlinedButton(
                onClick = {
                    val api = (context.applicationContext as App).wxApi
                    if (api == null) {
                        Toast.makeText(context, "微信登录不可用", Toast.LENGTH_SHORT).show()
                    } else if (!api.isWXAppInstalled) {
                        Toast.makeText(context, "未安装微信", Toast.LENGTH_SHORT).show()
                    } else {
                        // snsapi_userinfo asks for user-info authorization. The state string
                        // carries the current time, so each tap sends a distinct value that WeChat
                        // returns with its response.
                        val req = SendAuth.Req().apply {
                            scope = "snsapi_userinfo"
                            state = "login_" + System.currentTimeMillis()
                        }
                        // sendReq only hands the request to WeChat, and nothing in this composable
                        // receives the result.
                        api.sendReq(req)
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(52.dp),
                shape = RoundedCornerShape(26.dp),
                colors = ButtonDefaults.outlinedButtonColors(containerColor = Color.White, contentColor = wechatGreen),
                border = BorderStroke(1.dp, wechatGreen)
            ) { Text("微信登录") }
            Spacer(Modifier.height(16.dp))
        }
        // SpaceBetween puts the two links at opposite edges. Because padding comes before
        // clickable, the 16dp padding is outside the tap area.
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text(
                "忘记密码？",
                style = MaterialTheme.typography.bodyMedium,
                color = textSecondary,
                modifier = Modifier
                    .padding(16.dp)
                    .clickable {
                        // This login screen is not finished here, so pressing back returns to it.
                        context.startActivity(
                            Intent(context, ForgotPasswordActivity::class.java)
                        )
                    }
            )
            Text(
                "没有账号？立即注册",
                style = MaterialTheme.typography.bodyMedium,
                color = primaryBlue,
                modifier = Modifier
                    .padding(16.dp)
                    .clickable {
                        context.startActivity(
                            Intent(context, RegisterActivity::class.java)
                        )
                    }
            )
        }
        // Bottom space so the last links are not flush with the edge when the column is scrolled
        // to the end.
        Spacer(Modifier.height(40.dp))
    }
}
