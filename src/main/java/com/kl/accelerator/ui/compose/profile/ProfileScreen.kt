/*
 * Draws the profile tab from ProfileViewModel's flows and reloads the model each time the
 * lifecycle resumes. A logged-out state shows only a login button. Otherwise an account card
 * follows, then a group of per-title entries and a fixed group of page entries, each entry a label
 * paired with a callback. The wallet entry shares three state holders with the dialog at the
 * bottom: whether it is shown, whether a query is running, and the last status, which queryWallet
 * fills in.
 */
package com.kl.accelerator.ui.compose.profile

import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.viewmodel.compose.viewModel
import com.kl.accelerator.Session
import com.kl.accelerator.model.WalletStatus
import com.kl.accelerator.ui.LoginActivity
import com.kl.accelerator.ui.compose.components.GradientButton
import com.kl.accelerator.ui.compose.team.TitleBadge
import com.kl.accelerator.ui.compose.theme.textSecondary
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Profile tab: the user, balance, devices and title, the agent titles, the entries and the wallet. */
@Composable
fun ProfileScreen(model: ProfileViewModel = viewModel()) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val scope = rememberCoroutineScope()
    val user by model.user.collectAsState()
    val deviceInfo by model.deviceInfo.collectAsState()
    val titles by model.titles.collectAsState()
    // These holders are remembered here and passed down as MutableState objects, so the entry
    // callbacks and queryWallet can change them, and this screen recomposes when they do.
    val showWalletDialog = remember { mutableStateOf(false) }
    val loadingWallet = remember { mutableStateOf(false) }
    val walletStatus = remember { mutableStateOf<WalletStatus?>(null) }

    // Reloads on every resume, so what the pages opened from here changed shows up.
    DisposableEffect(lifecycleOwner) {
        // Only ON_RESUME triggers a load. An observer added to an already resumed owner still
        // receives ON_RESUME, so the first appearance loads too.
        val observer = LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_RESUME) model.load() }
        lifecycleOwner.lifecycle.addObserver(observer)
        ProfileScreenDisposeResult(lifecycleOwner, observer)
    }

    Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
        Text("我的", style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(12.dp))
        val current = user
        // Both checks must pass: the session must be logged in and the model must hold a user.
        // Otherwise only the login prompt is shown.
        if (!Session.isLoggedIn() || current == null) {
            Text("登录后查看账户信息", color = textSecondary)
            Spacer(Modifier.height(12.dp))
            GradientButton(text = "登录/注册", onClick = { context.startActivity(Intent(context, LoginActivity::class.java)) })
            // Returns from the Column's content only, so the wallet dialog code below the Column
            // is still reached.
            return@Column
        }
        Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp), color = MaterialTheme.colorScheme.surface) {
            Column(modifier = Modifier.padding(16.dp)) {
                // A blank nickname falls back to username and id joined with no separator, so
                // "bob" and 12 give "bob12".
                Text(current.nickname.ifBlank { current.username + current.id }, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                Text("ID: ${current.id}", color = textSecondary, style = MaterialTheme.typography.bodySmall)
                if (current.title.isNotEmpty()) {
                    Spacer(Modifier.height(6.dp))
                    TitleBadge(current.title)
                }
                Spacer(Modifier.height(8.dp))
                // Two decimals, so a balance of 3.5 shows as 3.50.
                Text(String.format("余额 ¥%.2f", current.balance))
                Text(deviceInfo, color = textSecondary, style = MaterialTheme.typography.bodySmall)
            }
        }
        if (titles.isNotEmpty()) {
            Spacer(Modifier.height(16.dp))
            // One entry per title, labelled with its name; the whole group is left out when there
            // are no titles.
            EntryGroup(titles.map { it.name to OpenTitleBenefitAction(context, it) })
        }
        Spacer(Modifier.height(16.dp))
        EntryGroup(
            listOf(
                "充值" to OpenRechargeAction(context),
                "我的订单" to OpenOrderAction(context),
                "推广邀请" to OpenReferralAction(context),
                "团队管理" to OpenTeamAction(context),
                "钱包授权" to ShowWalletDialogAction(showWalletDialog, scope, loadingWallet, walletStatus),
                "设置" to OpenSettingsAction(context),
            )
        )
        Spacer(Modifier.height(72.dp))
    }

    if (showWalletDialog.value) {
        val hide = HideWalletDialogAction(showWalletDialog)
        val status = walletStatus.value
        AlertDialog(
            onDismissRequest = hide,
            title = { Text("钱包状态") },
            text = {
                Column {
                    Text(
                        when {
                            // Loading is checked first, so a status left from an earlier query is
                            // not shown while a new one runs. A null status after loading means
                            // the query gave no usable data.
                            loadingWallet.value -> "查询中..."
                            status == null -> "无法获取钱包状态"
                            status.authorized -> "已授权：${status.address}"
                            else -> "未授权，请选择钱包完成授权"
                        }
                    )
                    // Wallet choices appear only when a status was read and it says the wallet is
                    // not authorized.
                    if (status != null && !status.authorized) {
                        TextButton(onClick = OpenMetaMaskAction(context)) { Text("MetaMask") }
                        TextButton(onClick = OpenTokenPocketAction(context)) { Text("TokenPocket") }
                    }
                }
            },
            confirmButton = { TextButton(onClick = hide) { Text("关闭") } },
        )
    }
}

/**
 * A rounded card of tappable rows, each a label and an arrow, with a divider between neighbouring
 * rows.
 */
@Composable
private fun EntryGroup(entries: List<Pair<String, () -> Unit>>) {
    Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp), color = MaterialTheme.colorScheme.surface) {
        Column {
            entries.forEachIndexed { index, (label, action) ->
                if (index > 0) HorizontalDivider(color = MaterialTheme.colorScheme.outline)
                // clickable comes before padding, so the padded area of the row is tappable too.
                Row(modifier = Modifier.fillMaxWidth().clickable(onClick = action).background(MaterialTheme.colorScheme.surface).padding(16.dp)) {
                    Text(label, modifier = Modifier.weight(1f))
                    Text("›", color = textSecondary)
                }
            }
        }
    }
}

/** Reads the wallet's status into [walletStatus], with [loadingWallet] set while it runs. */
internal fun queryWallet(scope: CoroutineScope, loadingWallet: MutableState<Boolean>, walletStatus: MutableState<WalletStatus?>) {
    // Runs in the caller's scope, so the query is cancelled together with that scope; only the
    // fetch itself moves to the IO dispatcher.
    scope.launch {
        loadingWallet.value = true
        val response = withContext(Dispatchers.IO) { fetchWalletStatus(scope) }
        // An unsuccessful or null response sets the status to null, which the dialog shows as a
        // failure.
        walletStatus.value = response?.takeIf { it.isSuccessful }?.body()?.data
        loadingWallet.value = false
    }
}
