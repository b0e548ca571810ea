/*
 * Renders the order confirmation page for a plan and drives payment through ConfirmOrderViewModel.
 * On first composition the screen hands the plan id and price to the model and loads the payment
 * methods, whose visibility flags and selected type it then reads as state. The pay button calls
 * doPay, which routes each outcome of model.confirm to a toast, an external browser, the USDT
 * dialog, the recharge page or the wallet auth dialog. When authorisation is needed a pending flag
 * is set, and the next ON_RESUME consumes it and starts startAuthPolling, which re-runs doPay once
 * the wallet reports authorised.
 */
package com.kl.accelerator.ui.compose.wallet

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.viewmodel.compose.viewModel
import com.kl.accelerator.model.UsdtOrder
import com.kl.accelerator.model.WalletStatus
import com.kl.accelerator.ui.RechargeActivity
import com.kl.accelerator.ui.compose.components.AppTopBar
import com.kl.accelerator.ui.compose.components.GradientButton
import com.kl.accelerator.ui.compose.components.PageContainer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun ConfirmOrderScreen(
    planId: Int,
    planName: String,
    planDesc: String,
    planPrice: Double,
    model: ConfirmOrderViewModel = viewModel()
) {
    val context = LocalContext.current
    val loading by model.loading.collectAsState()
    val wechatVisible by model.wechatVisible.collectAsState()
    val alipayVisible by model.alipayVisible.collectAsState()
    val usdtVisible by model.usdtVisible.collectAsState()
    val payType by model.payType.collectAsState()
    var usdtOrder by remember { mutableStateOf<UsdtOrder?>(null) }
    // 授权流程：未授权时显示引导弹窗，授权页返回后自动轮询状态再决定是否继续支付
    var showAuthDialog by remember { mutableStateOf(false) }
    // Set by onNeedAuth and consumed by the lifecycle observer on the next resume, so each auth
    // request starts polling on one resume only.
    var pendingAuthRetry by remember { mutableStateOf(false) }
    // Guards startAuthPolling against a second concurrent loop; it stays true from the start of
    // polling until the loop ends.
    var authPolling by remember { mutableStateOf(false) }
    val lifecycleOwner = LocalLifecycleOwner.current
    val scope = rememberCoroutineScope()

    // Keyed on Unit, so it runs once when the screen enters composition, setting plan id and price
    // on the model before loading pay methods.
    LaunchedEffect(Unit) {
        model.setPlanId(planId)
        model.setPlanPrice(planPrice)
        model.loadPayMethods()
    }

    // 授权页进入后返回（ON_RESUME）时自动重试支付流程
    DisposableEffect(lifecycleOwner) {
        // The observer reads pendingAuthRetry and authPolling through their state delegates, so it
        // sees current values even though it is created once per lifecycle owner.
        val obs = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME && pendingAuthRetry) {
                // Cleared before polling starts, so a later resume, such as returning from the
                // browser, does not start another loop.
                pendingAuthRetry = false
                startAuthPolling(scope, { authPolling = it }, authPolling, context, model, { usdtOrder = it }, { pendingAuthRetry = it }, { showAuthDialog = it })
            }
        }
        lifecycleOwner.lifecycle.addObserver(obs)
        // Removing the observer on dispose keeps a screen that has left composition from reacting
        // to later resumes.
        onDispose { lifecycleOwner.lifecycle.removeObserver(obs) }
    }

    PageContainer(
        topBar = { AppTopBar(title = "确认订单", onBack = { (context as? Activity)?.finish() }) }
    ) {
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(16.dp),
                color = MaterialTheme.colorScheme.surface,
                tonalElevation = 0.dp,
                shadowElevation = 1.dp
            ) { PlanDetails(planName, planDesc, planPrice) }

            Spacer(Modifier.height(20.dp))
            Text("支付方式", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
            Spacer(Modifier.height(8.dp))

            // Balance is always listed; the other three rows appear only when their visibility
            // flag is true, and each row compares payType with its own key to decide whether its
            // radio is selected.
            PayOption("balance", "余额支付", payType == "balance", { model.setPayType("balance") })
            if (wechatVisible) {
                PayOption("wxpay", "微信支付", payType == "wxpay", { model.setPayType("wxpay") })
            }
            if (alipayVisible) {
                PayOption("alipay", "支付宝", payType == "alipay", { model.setPayType("alipay") })
            }
            if (usdtVisible) {
                PayOption("usdt", "USDT", payType == "usdt", { model.setPayType("usdt") })
            }

            Spacer(Modifier.height(28.dp))
            // enabled is tied to loading, so taps are ignored while the model reports loading.
            GradientButton(
                text = if (loading) "处理中..." else "立即支付",
                onClick = { doPay(model, context, { usdtOrder = it }, { pendingAuthRetry = it }, { showAuthDialog = it }) },
                enabled = !loading
            )
            Spacer(Modifier.height(20.dp))
        }
    }

    // A non-null order shows the USDT dialog; dismissing sets it back to null, which removes the
    // dialog.
    usdtOrder?.let { order ->
        UsdtPayDialog(order = order, onDismiss = { usdtOrder = null })
    }
    if (showAuthDialog) {
        // onAuthDone clears pendingAuthRetry, so the resume observer will not start polling for
        // this request.
        WalletAuthDialog(onDismiss = { showAuthDialog = false }, onAuthDone = {
            showAuthDialog = false
            pendingAuthRetry = false
        })
    }
}

/**
 * Passes one callback per outcome to model.confirm, which decides which one fires. onPaid finishes
 * the host only if the context is an Activity, and onNeedAuth marks a pending retry and shows the
 * dialog instead of retrying at once.
 */
private fun doPay(
    model: ConfirmOrderViewModel,
    context: Context,
    setUsdtOrder: (UsdtOrder?) -> Unit,
    pendingRetry: (Boolean) -> Unit,
    setShowAuth: (Boolean) -> Unit
) {
    model.confirm(
        onPaid = { Toast.makeText(context, "开通成功", Toast.LENGTH_SHORT).show(); (context as? Activity)?.finish() },
        onPayWebView = { url -> context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) },
        onUsdtOrder = setUsdtOrder,
        onNeedRecharge = {
            Toast.makeText(context, "余额不足，请先充值", Toast.LENGTH_SHORT).show()
            context.startActivity(Intent(context, RechargeActivity::class.java))
        },
        onNeedAuth = {
            pendingRetry(true)
            setShowAuth(true)
        },
        onToast = { msg -> Toast.makeText(context, msg, Toast.LENGTH_SHORT).show() }
    )
}

/**
 * 轮询钱包授权状态，若为已授权则继续原支付参数再调 pay。
 */
private fun startAuthPolling(
    scope: CoroutineScope,
    setAuthPolling: (Boolean) -> Unit,
    authPolling: Boolean,
    context: Context,
    model: ConfirmOrderViewModel,
    setUsdtOrder: (UsdtOrder?) -> Unit,
    setPendingRetry: (Boolean) -> Unit,
    setShowAuth: (Boolean) -> Unit
) {
    // A call made while a loop is running returns at once; the check uses the authPolling value
    // passed in at call time.
    if (authPolling) return
    setAuthPolling(true)
    scope.launch {
        // 轮询最多 15 次（约 30 秒），授权状态变化后自动取消
        var authorized = false
        // The delay comes before each fetch, so the first check is at about 2 s and the last at
        // about 30 s (15 × 2000 ms) plus fetch time; a null status counts as not authorised.
        for (attempt in 0 until 15) {
            delay(2000)
            // The fetch runs on the IO dispatcher, and the result returns to the scope's context,
            // where the later toast and doPay run.
            val st: WalletStatus? = withContext(Dispatchers.IO) { fetchWalletStatus() }
            if (st?.authorized == true) { authorized = true; break }
        }
        // Reset before retrying, so a new auth request raised by this doPay can start a fresh
        // loop.
        setAuthPolling(false)
        if (authorized) {
            // Re-runs payment with whatever pay type and plan the model holds at this moment.
            doPay(model, context, setUsdtOrder, setPendingRetry, setShowAuth)
        } else {
            Toast.makeText(context, "未检测到授权，请重试", Toast.LENGTH_SHORT).show()
        }
    }
}

@Composable
private fun PayOption(payType: String, label: String, selected: Boolean, onClick: () -> Unit) {
    // Both the row and the radio button call onClick, so tapping anywhere on the row selects the
    // method.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // 支付方式图标
        PayIcon(payType = payType)
        Spacer(Modifier.width(10.dp))
        Text(text = label, style = MaterialTheme.typography.bodyLarge)
        // The weighted spacer takes the leftover width and pushes the radio button to the row's
        // end.
        Spacer(Modifier.weight(1f))
        RadioButton(selected = selected, onClick = onClick)
    }
}
