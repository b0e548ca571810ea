package com.kl.accelerator.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.lifecycleScope
import com.kl.accelerator.data.ApiClient
import com.kl.accelerator.data.launchRequest
import com.kl.accelerator.model.ReferralInfo
import com.kl.accelerator.ui.compose.components.AppTopBar
import com.kl.accelerator.ui.compose.components.PageContainer
import com.kl.accelerator.ui.compose.theme.AcceleratorTheme
import com.kl.accelerator.ui.compose.theme.primaryBlue
import com.kl.accelerator.ui.compose.theme.textSecondary

/** My referral code, how many signed up with it, and the share link to copy or share. */
class ReferralActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        var info by mutableStateOf<ReferralInfo?>(null)
        lifecycleScope.launchRequest({ ApiClient.api.referralInfo() }) { resp ->
            if (resp.isSuccess) info = resp.data
            else Toast.makeText(this, resp.msg.ifBlank { "加载失败" }, Toast.LENGTH_SHORT).show()
        }
        setContent {
            AcceleratorTheme {
                PageContainer(topBar = { AppTopBar("推广邀请") { finish() } }) {
                    Column {
                        Text("我的邀请码", color = textSecondary)
                        Text(info?.referral_code.orEmpty(), style = MaterialTheme.typography.headlineLarge, fontWeight = FontWeight.Bold, color = primaryBlue)
                        Spacer(Modifier.height(8.dp))
                        Text("已邀请 ${info?.referred_count ?: 0} 人")
                        Spacer(Modifier.height(16.dp))
                        Text("邀请链接", color = textSecondary)
                        Text(info?.share_url.orEmpty())
                        Spacer(Modifier.height(16.dp))
                        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                            OutlinedButton(onClick = { copyLink(info?.share_url.orEmpty()) }) { Text("复制链接") }
                            OutlinedButton(onClick = { shareLink(info?.share_url.orEmpty()) }) { Text("分享") }
                        }
                    }
                }
            }
        }
    }

    private fun copyLink(url: String) {
        (getSystemService(CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("share_url", url))
        Toast.makeText(this, "链接已复制", Toast.LENGTH_SHORT).show()
    }

    private fun shareLink(url: String) {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "一起来极速加速：$url")
        startActivity(Intent.createChooser(send, "分享邀请链接"))
    }
}
