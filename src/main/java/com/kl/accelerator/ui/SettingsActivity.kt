package com.kl.accelerator.ui

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.kl.accelerator.BuildConfig
import com.kl.accelerator.Session
import com.kl.accelerator.ui.compose.ComposeMainActivity
import com.kl.accelerator.ui.compose.components.AppTopBar
import com.kl.accelerator.ui.compose.components.PageContainer
import com.kl.accelerator.ui.compose.theme.AcceleratorTheme
import com.kl.accelerator.ui.compose.theme.dangerRed
import com.kl.accelerator.ui.compose.theme.textSecondary

class SettingsActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            AcceleratorTheme {
                PageContainer(topBar = { AppTopBar("设置") { finish() } }) {
                    Column {
                        Entry("编辑资料") { startActivity(Intent(this@SettingsActivity, ProfileEditActivity::class.java)) }
                        Entry("支付密码") { startActivity(Intent(this@SettingsActivity, PayPasswordActivity::class.java)) }
                        Entry("检查更新") { UpdateChecker.check(this@SettingsActivity, manual = true) }
                        Entry("当前版本", "v${BuildConfig.VERSION_NAME}") {}
                        if (Session.isLoggedIn()) Entry("退出登录", color = dangerRed) { logout() }
                    }
                }
            }
        }
    }

    @Composable
    private fun Entry(label: String, value: String = "›", color: Color = Color.Unspecified, onClick: () -> Unit) {
        Row(modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 16.dp)) {
            Text(label, modifier = Modifier.weight(1f), color = color)
            Text(value, color = textSecondary)
        }
        HorizontalDivider()
    }

    /** Ends the session and starts the Compose shell afresh. */
    private fun logout() {
        Session.logout()
        startActivity(Intent(this, ComposeMainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        finish()
    }
}
