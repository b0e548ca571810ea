/*
 * Shows a one-field form that sends the entered email to the forgot-password endpoint and prints
 * the server's answer under the button. The form state lives in remember, so it survives
 * recomposition but not a recreated activity. The request runs in lifecycleScope; if the activity
 * is destroyed first, the result handler does not run.
 */
package com.kl.accelerator.ui

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.lifecycleScope
import com.kl.accelerator.data.ApiClient
import com.kl.accelerator.data.launchRequest
import com.kl.accelerator.ui.compose.components.AppTopBar
import com.kl.accelerator.ui.compose.components.GradientButton
import com.kl.accelerator.ui.compose.components.PageContainer
import com.kl.accelerator.ui.compose.theme.AcceleratorTheme
import com.kl.accelerator.ui.compose.theme.textSecondary

/** Asks the server to reset the password of the account with this email. */
class ForgotPasswordActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            AcceleratorTheme {
                var email by remember { mutableStateOf("") }
                var answer by remember { mutableStateOf("") }
                var loading by remember { mutableStateOf(false) }
                PageContainer(topBar = { AppTopBar("忘记密码") { finish() } }) {
                    Column {
                        Text("输入注册时的邮箱，我们将把重置密码的方式发送到该邮箱。", color = textSecondary)
                        Spacer(Modifier.height(16.dp))
                        OutlinedTextField(email, { email = it }, label = { Text("邮箱") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                        Spacer(Modifier.height(20.dp))
                        // loading disables the button while a request is in flight, so repeated
                        // taps cannot send duplicates.
                        GradientButton(text = if (loading) "提交中..." else "发送重置邮件", enabled = !loading, onClick = {
                            if (email.isBlank()) {
                                // A blank or all-space email is refused here without calling the
                                // server.
                                answer = "请输入邮箱"
                            } else {
                                loading = true
                                lifecycleScope.launchRequest({ ApiClient.api.forgotPassword(mapOf("email" to email.trim())) }) { resp ->
                                    loading = false
                                    // The server's message wins; only when it is blank does the
                                    // text fall back to a sent or failed note chosen by isSuccess.
                                    answer = resp.msg.ifBlank { if (resp.isSuccess) "重置邮件已发送" else "提交失败" }
                                }
                            }
                        })
                        Spacer(Modifier.height(16.dp))
                        Text(answer)
                    }
                }
            }
        }
    }
}
