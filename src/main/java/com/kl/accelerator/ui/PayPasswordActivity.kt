/*
 * Collects a pay password twice and checks locally that it is six digits and that both entries
 * match, then posts it to the pay-password endpoint. A toast shows either the local error or the
 * server's message. On success the activity sets RESULT_OK and closes, so a caller that started it
 * for a result can tell the password now exists. Form state is held in remember and the request
 * runs in lifecycleScope.
 */
package com.kl.accelerator.ui

import android.app.Activity
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.lifecycleScope
import com.kl.accelerator.data.ApiClient
import com.kl.accelerator.data.launchRequest
import com.kl.accelerator.ui.compose.components.AppTopBar
import com.kl.accelerator.ui.compose.components.GradientButton
import com.kl.accelerator.ui.compose.components.PageContainer
import com.kl.accelerator.ui.compose.theme.AcceleratorTheme

/** Sets the 6-digit pay password that withdrawals ask for; answers RESULT_OK once it is set. */
class PayPasswordActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            AcceleratorTheme {
                var password by remember { mutableStateOf("") }
                var confirm by remember { mutableStateOf("") }
                var loading by remember { mutableStateOf(false) }
                PageContainer(topBar = { AppTopBar("设置支付密码") { finish() } }) {
                    Column {
                        // Both fields come from one list, and the index picks which state the
                        // change handler writes: field 0 edits password, field 1 edits confirm, so
                        // reordering the list would swap them.
                        listOf("支付密码（6位数字）" to password, "再次输入" to confirm).forEachIndexed { i, (label, value) ->
                            OutlinedTextField(
                                value, { if (i == 0) password = it else confirm = it }, label = { Text(label) }, singleLine = true,
                                visualTransformation = PasswordVisualTransformation(),
                                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                                modifier = Modifier.fillMaxWidth(),
                            )
                        }
                        Spacer(Modifier.height(20.dp))
                        // The button stays disabled while loading, so repeated taps cannot send
                        // the password twice.
                        GradientButton(text = if (loading) "提交中..." else "确认", enabled = !loading, onClick = {
                            val error = when {
                                // The six-digit rule is checked first, so "12345" fails on length
                                // even when confirm matches, while "123456" against "123465"
                                // passes it and fails on the match.
                                !password.matches(Regex("\\d{6}")) -> "支付密码为 6 位数字"
                                password != confirm -> "两次输入的密码不一致"
                                else -> null
                            }
                            if (error != null) {
                                Toast.makeText(this@PayPasswordActivity, error, Toast.LENGTH_SHORT).show()
                            } else {
                                loading = true
                                // The password is the body's only field; loading is cleared when
                                // the answer arrives, success or not, so the button works again.
                                lifecycleScope.launchRequest({ ApiClient.api.setPayPassword(mapOf("pay_password" to password)) }) { resp ->
                                    loading = false
                                    Toast.makeText(this@PayPasswordActivity, resp.msg.ifBlank { if (resp.isSuccess) "支付密码已设置" else "设置失败" }, Toast.LENGTH_SHORT).show()
                                    // Only a success sets the result and finishes; on failure the
                                    // page stays open for another try.
                                    if (resp.isSuccess) {
                                        setResult(Activity.RESULT_OK)
                                        finish()
                                    }
                                }
                            }
                        })
                    }
                }
            }
        }
    }
}
