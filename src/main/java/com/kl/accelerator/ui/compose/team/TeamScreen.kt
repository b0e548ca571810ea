/*
 * Renders a team management page: a header card and a withdrawal form, fed by the info and
 * submitting state flows of TeamViewModel. On entry it loads data once and forwards the view
 * model's toast, pay-password and submit-success events to the Android context and the form
 * fields. It also reloads data whenever the pay-password page returns RESULT_OK. The list of
 * withdrawal methods and the fee hint are derived from the loaded info and are recomputed when
 * that info or the form inputs change. The small composables at the end style the badges, money
 * rows, stats and wallet choices.
 */
package com.kl.accelerator.ui.compose.team

import android.app.Activity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.kl.accelerator.ui.compose.components.AppTopBar
import com.kl.accelerator.ui.compose.components.PageContainer
import com.kl.accelerator.ui.compose.theme.primaryBlue
import com.kl.accelerator.ui.compose.theme.secondaryCyan
import com.kl.accelerator.ui.compose.theme.textSecondary
import java.util.Locale

@Composable
fun TeamScreen(model: TeamViewModel = viewModel()) {
    val context = LocalContext.current
    val info by model.info.collectAsState()
    val submitting by model.submitting.collectAsState()
    // The wallet type starts as "commission". The fee hint treats only "award" specially, so any
    // other value is charged the commission fee.
    val walletType = remember { mutableStateOf("commission") }
    val selectedMethod = remember { mutableStateOf("") }
    val account = remember { mutableStateOf("") }
    val name = remember { mutableStateOf("") }
    val amount = remember { mutableStateOf("") }
    val payPassword = remember { mutableStateOf("") }
    val showMethodMenu = remember { mutableStateOf(false) }
    val showSetPwdDialog = remember { mutableStateOf(false) }
    // A successful return from the pay-password page reloads info, so the password check and the
    // form both see fresh data.
    val payPasswordLauncher = rememberLauncherForActivityResult(contract = ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) model.load()
    }

    // These effects are keyed on Unit, so each one starts once when the screen enters composition
    // and does not restart on recomposition.
    LaunchedEffect(Unit) { model.load() }
    LaunchedEffect(Unit) { model.toast.collect { context.showToast(it) } }
    LaunchedEffect(Unit) { model.openPayPassword.collect { context.openPayPasswordPage(payPasswordLauncher) } }
    LaunchedEffect(Unit) {
        // After a successful submit, only account, name and amount are cleared. The wallet type,
        // the selected method and the pay password field keep their values.
        model.submitSuccess.collect {
            account.value = ""
            name.value = ""
            amount.value = ""
        }
    }
    // The dialog check runs again only when has_pay_password changes. While info is still null,
    // nothing is shown, so the prompt cannot appear before loading finishes.
    LaunchedEffect(info?.has_pay_password) {
        info?.let { if (!it.has_pay_password) showSetPwdDialog.value = true }
    }

    // A method appears only when its flag equals 1, and methods are added in a fixed order. If no
    // flag is set, one placeholder with an empty code is added, so the list is never empty. For
    // example, alipay=1 and bank=1 give [alipay, bank].
    val methods = remember(info) {
        buildList {
            if (info?.withdraw_method_alipay == 1) add("支付宝" to "alipay")
            if (info?.withdraw_method_wechat == 1) add("微信" to "wechat")
            if (info?.withdraw_method_bank == 1) add("银行卡" to "bank")
            if (isEmpty()) add("暂无可用的收款方式" to "")
        }
    }

    // When the current selection is not in the new list, it resets to the first entry's code. The
    // initial "" is replaced this way once a method is enabled, and the placeholder resets the
    // selection to "".
    LaunchedEffect(methods) {
        if (methods.none { it.second == selectedMethod.value }) {
            selectedMethod.value = methods.firstOrNull()?.second.orEmpty()
        }
    }

    // The string template fills in the times and the truncated percent first, then format turns %%
    // into a literal percent and fills %.2f with the net amount. For example, amount "100" with
    // fee 0.05 shows 5% and ¥95.00. An amount that does not parse counts as 0, and null info gives
    // an empty hint.
    val feeHint = remember(info, amount.value, walletType.value) {
        info?.let {
            val withdrawAmount = amount.value.toDoubleOrNull() ?: 0.0
            val fee = if (walletType.value == "award") it.withdraw_fee_award else it.withdraw_fee_commission
           "提现时间 ${it.withdraw_start_time} - ${it.withdraw_end_time} · 手续费 ${(fee * 100).toInt()}%%，预计到账 ¥%.2f".format(withdrawAmount - withdrawAmount * fee)
        }.orEmpty()
    }

    PageContainer(topBar = { AppTopBar(title = "团队管理", onBack = context::navigateBack) }) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
        ) {
            Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp), color = MaterialTheme.colorScheme.surface, shadowElevation = 1.dp) {
                // The header receives the State object itself rather than the delegated info
                // value.
                TeamHeaderContent(model.info.collectAsState())
            }
            Spacer(modifier = Modifier.height(24.dp))
            Text(text = "申请提现", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            Spacer(modifier = Modifier.height(12.dp))
            Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp), color = MaterialTheme.colorScheme.surface, shadowElevation = 1.dp) {
                WithdrawForm(feeHint, walletType, showMethodMenu, methods, selectedMethod, account, name, amount, payPassword, info, payPasswordLauncher, context, submitting, model)
            }
        }
    }

    // Every way out of the dialog hides it. Only the confirm button also opens the pay-password
    // page, and that page's OK result triggers a reload.
    if (showSetPwdDialog.value) {
        AlertDialog(
            onDismissRequest = { showSetPwdDialog.value = false },
            title = { Text(text = "设置支付密码") },
            text = { Text(text = "为保障资金安全，请先设置6位支付密码。") },
            confirmButton = { TextButton(onClick = { showSetPwdDialog.value = false; context.openPayPasswordPage(payPasswordLauncher) }) { Text(text = "去网页设置") } },
            dismissButton = { TextButton(onClick = { showSetPwdDialog.value = false }) { Text(text = "稍后") } }
        )
    }
}

/**
 * Formats with two decimals in the default locale. For example, 1234.5 becomes "¥1234.50" in
 * locales that use a dot, and no grouping separators are added.
 */
fun money(value: Double): String = "¥${"%.2f".format(Locale.getDefault(), value)}"

@Composable
fun TitleBadge(title: String) {
    // "合伙人" and every unknown title share primaryBlue. The badge background is the same color at
    // 12% alpha.
    val color = when (title) {
        "联合创始人" -> Color(0xFFF59E0B)
        "超级VIP" -> secondaryCyan
        "合伙人" -> primaryBlue
        else -> primaryBlue
    }
    Surface(shape = RoundedCornerShape(12.dp), color = color.copy(alpha = 0.12f)) {
        Text(text = title, modifier = Modifier.padding(horizontal = 12.dp, vertical = 3.dp), color = color, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium)
    }
}

@Composable
fun PoolRow(label: String, value: Double) {
    // The label takes all the leftover width, which pushes the amount to the right edge.
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(text = label, modifier = Modifier.weight(1f), color = textSecondary, style = MaterialTheme.typography.bodyMedium)
        Text(text = money(value), color = primaryBlue, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium)
    }
}

/**
 * Color.Unspecified means "use onBackground". The small flag picks bodyMedium instead of
 * titleMedium for the value.
 */
@Composable
fun StatItem(title: String, value: String, valueColor: Color = Color.Unspecified, modifier: Modifier = Modifier, small: Boolean = false) {
    Column(modifier = modifier) {
        Text(text = title, color = textSecondary, style = MaterialTheme.typography.bodySmall)
        Spacer(modifier = Modifier.height(2.dp))
        Text(
            text = value,
            color = if (valueColor == Color.Unspecified) MaterialTheme.colorScheme.onBackground else valueColor,
            fontWeight = FontWeight.Bold,
            style = if (small) MaterialTheme.typography.bodyMedium else MaterialTheme.typography.titleMedium
        )
    }
}

@Composable
fun FieldLabel(text: String) {
    Text(text = text, color = textSecondary, style = MaterialTheme.typography.bodyMedium)
}

@Composable
fun WalletOption(label: String, selected: Boolean, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // clickable is appended to the caller's modifier, so the caller can still size the option, for
    // example with a weight in a Row. The selected flag switches the fill, border and text color
    // together.
    Surface(
        modifier = modifier.clickable(onClick = onClick),
        shape = RoundedCornerShape(10.dp),
        color = if (selected) Color(0xFFEFF6FF) else MaterialTheme.colorScheme.surfaceVariant,
        border = BorderStroke(1.dp, if (selected) primaryBlue else MaterialTheme.colorScheme.outline)
    ) {
        Box(modifier = Modifier.padding(vertical = 12.dp), contentAlignment = Alignment.Center) {
            Text(text = label, color = if (selected) primaryBlue else MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.bodyMedium)
        }
    }
}
