/*
 * Compose pieces for the plan checkout. One shows the plan and its price. One dialog shows the
 * chain, amount and receiving address for a USDT order and can copy the address. Another launches
 * wallet authorisation and lets the user say they finished. None of them keeps state; every button
 * runs a callback, a WalletAuth call or a clipboard write.
 */
package com.kl.accelerator.ui.compose.wallet

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.kl.accelerator.model.UsdtOrder
import com.kl.accelerator.ui.compose.theme.primaryBlue
import com.kl.accelerator.ui.compose.theme.textSecondary
import java.util.Locale

/** The plan being bought: name, description and price. */
@Composable
fun PlanDetails(planName: String, planDesc: String, planPrice: Double) {
    Column(modifier = Modifier.padding(16.dp)) {
        Text(planName, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(4.dp))
        Text(planDesc, color = textSecondary, style = MaterialTheme.typography.bodySmall)
        Spacer(Modifier.height(10.dp))
        Row {
            Text("应付金额", modifier = Modifier.weight(1f))
            // The price is formatted to two decimals in the device locale: 9.5 shows as ¥9.50, or
            // with a comma as the decimal separator where the locale uses one.
            Text("¥" + String.format(Locale.getDefault(), "%.2f", planPrice), color = primaryBlue, fontWeight = FontWeight.Bold)
        }
    }
}

/** Where to send the USDT and how much; the address can be copied. */
@Composable
fun UsdtPayDialog(order: UsdtOrder, onDismiss: () -> Unit) {
    val context = LocalContext.current
    // Copying leaves the dialog open; only the close button or a dismiss request runs onDismiss.
    // The clip label is just a tag, and the address text is what gets pasted.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("USDT 支付") },
        text = {
            Column(modifier = Modifier.fillMaxWidth()) {
                Text("网络：${order.chain}")
                Text("金额：${order.amount} ${order.symbol}", fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(8.dp))
                Text("收款地址：", color = textSecondary)
                Text(order.address, style = MaterialTheme.typography.bodySmall)
            }
        },
        confirmButton = {
            TextButton(onClick = {
                val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                clipboard.setPrimaryClip(ClipData.newPlainText("address", order.address))
                Toast.makeText(context, "地址已复制", Toast.LENGTH_SHORT).show()
            }) { Text("复制地址") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("关闭") } },
    )
}

/** Asks the user to authorise a wallet for USDT in MetaMask or TokenPocket. */
@Composable
fun WalletAuthDialog(onDismiss: () -> Unit, onAuthDone: () -> Unit) {
    val context = LocalContext.current
    // onAuthDone runs on a tap with no status check here, so any check of the wallet status is
    // left to the caller.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("钱包授权") },
        text = {
            Column {
                Text("USDT 支付需要先授权钱包，请选择钱包完成授权，返回后将自动继续支付。")
                Spacer(Modifier.height(12.dp))
                // These buttons only launch the wallet app; the dialog stays open so the user can
                // return and press the done button.
                TextButton(onClick = { WalletAuth.openMetaMask(context) }) { Text("MetaMask") }
                TextButton(onClick = { WalletAuth.openTokenPocket(context) }) { Text("TokenPocket") }
            }
        },
        confirmButton = { TextButton(onClick = onAuthDone) { Text("已完成授权") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } },
    )
}
