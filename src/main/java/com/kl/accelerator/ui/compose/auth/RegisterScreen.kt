/*
 * Shows the account registration form and sends the sign-up through a RegisterViewModel. Each text
 * field reads and writes one of the model's value holders directly, so the model always holds the
 * current input. The captcha image and the loading flag are collected from the model as state and
 * redraw the screen when they change. The register button calls model.register with two callbacks:
 * success opens ComposeMainActivity and failure shows a toast. Both success and the switch to
 * login close the host screen only when the context is an Activity.
 */
package com.kl.accelerator.ui.compose.auth

import android.app.Activity
import android.content.Intent
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.kl.accelerator.ui.LoginActivity
import com.kl.accelerator.ui.compose.ComposeMainActivity
import com.kl.accelerator.ui.compose.components.GradientButton
import com.kl.accelerator.ui.compose.theme.primaryBlue
import com.kl.accelerator.ui.compose.theme.textSecondary

/**
 * 注册页面
 * @param model 注册逻辑
 */
@Composable
fun RegisterScreen(
    model: RegisterViewModel = viewModel()
) {
    val context = LocalContext.current
    // A null bitmap means there is no captcha image yet, and the row shows the tap-to-load text
    // instead. In this screen, loadCaptcha is called only from the click handlers on that image or
    // text.
    val captchaBitmap by model.captchaBitmap.collectAsState()
    // Loading drives both the button label and its enabled state, so only this flag needs to
    // change while a request runs.
    val loading by model.loading.collectAsState()

    // The vertical scroll keeps the lower fields and the register button reachable when the screen
    // is short or the keyboard covers part of it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(Modifier.height(40.dp))

        Text(
            text = "注册账号",
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.headlineLarge
        )

        Spacer(Modifier.height(24.dp))

        // 用户名输入框
        OutlinedTextField(
            value = model.username.value,
            onValueChange = { model.username.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("用户名") },
            singleLine = true
        )

        Spacer(Modifier.height(12.dp))

        // 邮箱输入框
        OutlinedTextField(
            value = model.email.value,
            onValueChange = { model.email.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("邮箱") },
            singleLine = true
        )

        Spacer(Modifier.height(12.dp))

        // 密码输入框
        OutlinedTextField(
            value = model.password.value,
            onValueChange = { model.password.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("密码") },
            visualTransformation = PasswordVisualTransformation(),
            singleLine = true
        )

        Spacer(Modifier.height(12.dp))

        // 邀请码输入框
        OutlinedTextField(
            value = model.referrer.value,
            onValueChange = { model.referrer.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("邀请码") },
            singleLine = true
        )

        Spacer(Modifier.height(12.dp))

        // 验证码输入行
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the input whatever width is left after the 12dp spacer and the
            // fixed 110dp captcha slot.
            OutlinedTextField(
                value = model.captcha.value,
                onValueChange = { model.captcha.value = it },
                modifier = Modifier.weight(1f),
                label = { Text("验证码") },
                singleLine = true
            )
            // The image and the placeholder text share the same 110 by 44dp size, so the row keeps
            // its layout when a bitmap arrives.
            Spacer(Modifier.size(12.dp))
            // 验证码图片展示
            if (captchaBitmap != null) {
                // Tapping the image calls loadCaptcha again, which lets the user ask for a new
                // captcha.
                Image(
                    bitmap = captchaBitmap!!.asImageBitmap(),
                    contentDescription = "验证码",
                    modifier = Modifier
                        .size(width = 110.dp, height = 44.dp)
                        .clickable { model.loadCaptcha() }
                )
            } else {
                Text(
                    "点击加载",
                    modifier = Modifier
                        .size(width = 110.dp, height = 44.dp)
                        .clickable { model.loadCaptcha() },
                    color = primaryBlue, // 使用主色突出可点击性
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }

        // The button is disabled while loading is true, so further taps cannot start another
        // register call. On success, finish runs only when the context is an Activity, so the form
        // is not left behind the main screen. Otherwise the new activity is started but this one
        // stays open.
        Spacer(Modifier.height(24.dp))
        // 注册按钮
        GradientButton(
            text = if (loading) "注册中..." else "注册并登录",
            onClick = {
                model.register(
                    onSuccess = {
                        context.startActivity(Intent(context, ComposeMainActivity::class.java))
                        (context as? Activity)?.finish()
                    },
                    onFailure = { msg -> Toast.makeText(context, msg, Toast.LENGTH_SHORT).show() }
                )
            },
            enabled = !loading
        )

        Spacer(Modifier.height(16.dp))
        // 切换到登录页面
        Text(
            "已有账号？去登录",
            modifier = Modifier
                .padding(16.dp)
                .clickable {
                    // Login opens as a new activity, and this one is finished in the same way, so
                    // Back does not return to the form.
                    context.startActivity(Intent(context, LoginActivity::class.java))
                    (context as? Activity)?.finish()
                },
            color = textSecondary,
            style = MaterialTheme.typography.bodyMedium
        )
        // The bottom spacer leaves room below the login link when the column is scrolled to its
        // end.
        Spacer(Modifier.height(30.dp))
    }
}
