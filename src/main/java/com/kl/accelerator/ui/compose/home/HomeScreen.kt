/*
 * Draws the home tab from HomeViewModel's state flows: a user header, the plan card, a round
 * connect button, live speeds and the current route. Taps go to the model, and the model answers
 * through its events flow, which this screen turns into dialogs, toasts or the system VPN consent
 * step. A consent result of OK calls model.connect(), and so does a prepare call that needs no
 * consent, so connecting passes that gate either way. The login and exhausted-traffic dialogs are
 * local flags that events set and that their own buttons clear.
 */
package com.kl.accelerator.ui.compose.home

import android.app.Activity
import android.content.Intent
import android.net.VpnService
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.kl.accelerator.Session
import com.kl.accelerator.model.UserPlan
import com.kl.accelerator.ui.LoginActivity
import com.kl.accelerator.ui.RechargeActivity
import com.kl.accelerator.ui.formatGb
import com.kl.accelerator.ui.formatSpeed
import com.kl.accelerator.ui.compose.components.flagOf
import com.kl.accelerator.ui.compose.theme.primaryBlue
import com.kl.accelerator.ui.compose.theme.successGreen
import com.kl.accelerator.ui.compose.theme.textSecondary

@Composable
fun HomeScreen(model: HomeViewModel = viewModel()) {
    val context = LocalContext.current
    // Each collectAsState makes this function recompose whenever the matching flow emits, so the
    // whole screen follows the model without further wiring.
    val nodes by model.nodes.collectAsState()
    val plan by model.currentPlan.collectAsState()
    val running by model.vpnRunning.collectAsState()
    val connecting by model.connecting.collectAsState()
    val autoMode by model.autoMode.collectAsState()
    val upload by model.upload.collectAsState()
    val download by model.download.collectAsState()
    var showLogin by remember { mutableStateOf(false) }
    var showExhausted by remember { mutableStateOf(false) }
    // The launcher is registered during composition, as the activity result API requires, so it
    // exists before any RequestVpnPrepare event needs it. A refused consent only shows a toast and
    // leaves the connection state untouched.
    val prepareLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) model.connect()
        else Toast.makeText(context, "需要授予 VPN 权限才能加速", Toast.LENGTH_SHORT).show()
    }

    // Keyed on Unit, so refresh runs once when the screen enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) { model.refresh() }
    LaunchedEffect(Unit) {
        // Collects the model's one-off events for as long as the screen stays in composition; the
        // coroutine is cancelled when it leaves.
        model.events.collect { event ->
            when (event) {
                HomeEvent.ShowLogin -> showLogin = true
                HomeEvent.ShowExhausted -> showExhausted = true
                is HomeEvent.ShowToast -> Toast.makeText(context, event.message, Toast.LENGTH_SHORT).show()
                HomeEvent.RequestVpnPrepare -> {
                    // A null intent means permission is already granted.
                    val intent = VpnService.prepare(context)
                    if (intent != null) prepareLauncher.launch(intent) else model.connect()
                }
            }
        }
    }

    // Null whenever the session is not logged in, even if Session.user still holds a value, so the
    // header falls back to its guest texts.
    val user = Session.user.takeIf { Session.isLoggedIn() }
    // nodes is read so the chosen node follows each new list and measurement.
    val node = nodes.let { model.resolveNode() }
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Box(
                modifier = Modifier.size(44.dp).clip(CircleShape).background(primaryBlue),
                contentAlignment = Alignment.Center,
            ) {
                // Shows the first character of the username, upper-cased, so "alice" gives "A".
                // With no user or an empty name, a fixed character is used instead.
                Text((user?.username?.firstOrNull()?.toString() ?: "游").uppercase(), color = Color.White, fontSize = 18.sp)
            }
            Spacer(Modifier.width(12.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(if (user != null) "你好，${user.username}" else "你好，请登录", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                Text(
                    if (user == null) "登录后开始加速" else if (user.title.isNotEmpty()) "已登录 · ${user.title}" else "已登录",
                    color = textSecondary, style = MaterialTheme.typography.bodySmall,
                )
            }
            // Formats to two decimals, so a balance of 3.5 shows as 3.50 and a missing user shows
            // 0.00.
            Text("余额 ¥${String.format("%.2f", user?.balance ?: 0.0)}", style = MaterialTheme.typography.bodyMedium)
        }
        Spacer(Modifier.height(16.dp))
        PlanCard(plan)
        Spacer(Modifier.height(28.dp))
        Box(
            modifier = Modifier
                .size(150.dp)
                .clip(CircleShape)
                .background(if (running) successGreen else if (connecting) textSecondary else primaryBlue)
                .clickable(enabled = !connecting) { model.onConnectClicked() },
            contentAlignment = Alignment.Center,
        ) {
            Text(if (running) "断开" else if (connecting) "连接中..." else "连接", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.height(10.dp))
        Text(if (running) "已连接" else "未连接", style = MaterialTheme.typography.titleMedium)
        Row(modifier = Modifier.fillMaxWidth().padding(top = 8.dp), horizontalArrangement = Arrangement.SpaceEvenly) {
            // Speeds are shown only while running; otherwise a placeholder replaces the last
            // reading.
            Text("↑ " + if (running) formatSpeed(upload) else "--", color = textSecondary)
            Text("↓ " + if (running) formatSpeed(download) else "--", color = textSecondary)
        }
        Spacer(Modifier.height(20.dp))
        Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(14.dp), color = MaterialTheme.colorScheme.surface) {
            Column(modifier = Modifier.padding(14.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(if (autoMode) "智能加速" else "自定义节点", fontWeight = FontWeight.SemiBold)
                        Text(if (autoMode) "自动匹配最低延迟节点" else "使用手动选择的节点", color = textSecondary, style = MaterialTheme.typography.bodySmall)
                    }
                    // Only calls the model; the labels above change once autoMode emits its new
                    // value.
                    TextButton(onClick = { model.toggleMode() }) { Text("切换", color = primaryBlue) }
                }
                Spacer(Modifier.height(8.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // A blank node name falls back to country and city, trimmed, so country "JP"
                    // with an empty city gives "JP". With both blank, the name is empty rather
                    // than null, and the route line shows its prefix with nothing after it.
                    val name = node?.let { n -> n.name.ifBlank { "${n.country} ${n.city}".trim() } }
                    Text(
                        (node?.let { flagOf(it.country) + " " } ?: "") + when {
                            name == null -> if (autoMode) "智能加速" else "当前线路：未选择"
                            autoMode -> "智能加速 · $name"
                            else -> "当前线路：$name"
                        },
                        modifier = Modifier.weight(1f),
                    )
                    Text(
                        when {
                            // Running is checked first, so while connected the node's own online
                            // flag is not shown.
                            running -> "已连接"
                            node == null -> "暂无可用节点"
                            node.is_online == 1 -> "在线"
                            else -> "离线"
                        },
                        color = textSecondary, style = MaterialTheme.typography.bodySmall,
                    )
                    // A delay of zero or less is treated as unmeasured and hidden.
                    if (node != null && node.delay_ms > 0) {
                        Spacer(Modifier.width(8.dp))
                        Text("${node.delay_ms}ms", color = primaryBlue, style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
        }
        Spacer(Modifier.height(72.dp))
    }

    // Raised only by a ShowLogin event. Every exit path clears the flag, and the confirm path also
    // opens the login page.
    if (showLogin) {
        AlertDialog(
            onDismissRequest = { showLogin = false },
            title = { Text("登录提示") },
            text = { Text("您还未登录，登录后即可使用加速服务") },
            confirmButton = {
                TextButton(onClick = {
                    showLogin = false
                    context.startActivity(Intent(context, LoginActivity::class.java))
                }) { Text("登录/注册") }
            },
            dismissButton = { TextButton(onClick = { showLogin = false }) { Text("取消") } },
        )
    }
    // Same pattern as the login dialog, raised by ShowExhausted and leading to the recharge page.
    if (showExhausted) {
        AlertDialog(
            onDismissRequest = { showExhausted = false },
            title = { Text("流量已用完") },
            text = { Text("您的套餐流量已用完，请充值或更换新套餐后继续使用") },
            confirmButton = {
                TextButton(onClick = {
                    showExhausted = false
                    context.startActivity(Intent(context, RechargeActivity::class.java))
                }) { Text("去充值") }
            },
            dismissButton = { TextButton(onClick = { showExhausted = false }) { Text("取消") } },
        )
    }
}

/**
 * Plan summary card. A null plan means there is no active plan, and the card shows placeholder
 * texts with an empty bar.
 */
@Composable
private fun PlanCard(plan: UserPlan?) {
    Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(14.dp), color = MaterialTheme.colorScheme.surface) {
        Column(modifier = Modifier.padding(14.dp)) {
            // A null or a blank plan name both fall back to the default title, since ifBlank turns
            // blank into null before the elvis.
            Text(plan?.plan_name?.ifBlank { null } ?: "我的套餐", fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(6.dp))
            // Unlimited plans are matched by this exact traffic_type string; any other value,
            // including a differently cased one, is shown as metered.
            val unlimited = plan?.traffic_type == "unlimited"
            Text(
                when {
                    plan == null -> "暂无生效套餐"
                    unlimited -> "剩余 不限 / 不限"
                    else -> "剩余 ${formatGb(plan.traffic_remain_gb)} / 共 ${formatGb(plan.traffic_total_gb)}"
                },
                style = MaterialTheme.typography.bodyMedium,
            )
            Spacer(Modifier.height(6.dp))
            LinearProgressIndicator(
                progress = { if (plan == null || unlimited) 0f else plan.traffic_percent.toFloat().coerceIn(0f, 100f) / 100f },
                modifier = Modifier.fillMaxWidth(),
            )
            Spacer(Modifier.height(6.dp))
            Text(
                when {
                    // A blank expiry shows a placeholder, and an expiry starting with the fixed
                    // prefix gets a fixed label in place of a date. Any other expiry keeps only
                    // its first ten characters.
                    plan == null || plan.expired_at.isBlank() -> "到期时间：--"
                    plan.expired_at.startsWith("2099") -> "到期时间：永久有效"
                    else -> "到期时间：${plan.expired_at.take(10)}"
                },
                color = textSecondary, style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
