/*
 * Holds the confirm-order page's state as StateFlows and places the plan order. The page sets the
 * plan id and price first. loadPayMethods then switches the extra pay methods on or off from the
 * server's list. confirm posts the order with the chosen pay type and maps the answer to exactly
 * one callback. The loading flag also blocks a second order while one is in flight.
 */
package com.kl.accelerator.ui.compose.wallet

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.kl.accelerator.Session
import com.kl.accelerator.data.ApiClient
import com.kl.accelerator.data.launchRequest
import com.kl.accelerator.model.ApiResponse
import com.kl.accelerator.model.UsdtOrder
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** The confirm-order page: which pay methods show, the one chosen, and paying with it. */
class ConfirmOrderViewModel(application: Application) : AndroidViewModel(application) {
    private val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    private val _payType = MutableStateFlow("balance")
    val payType: StateFlow<String> = _payType.asStateFlow()

    private val _wechatVisible = MutableStateFlow(false)
    val wechatVisible: StateFlow<Boolean> = _wechatVisible.asStateFlow()
    private val _alipayVisible = MutableStateFlow(false)
    val alipayVisible: StateFlow<Boolean> = _alipayVisible.asStateFlow()
    private val _usdtVisible = MutableStateFlow(false)
    val usdtVisible: StateFlow<Boolean> = _usdtVisible.asStateFlow()

    /**
     * Both values stay zero until their setters run, and confirm sends whatever they hold at the
     * moment it is called.
     */
    private var planId = 0
    private var planPrice = 0.0

    fun setPlanId(id: Int) {
        planId = id
    }

    fun setPlanPrice(price: Double) {
        planPrice = price
    }

    fun setPayType(type: String) {
        _payType.value = type
    }

    /** Shows the methods the server takes besides the balance. */
    fun loadPayMethods() {
        viewModelScope.launchRequest({ ApiClient.api.payMethods() }) { resp ->
            val keys = resp.data?.methods.orEmpty().map { it.key }.toSet()
            _wechatVisible.value = "wxpay" in keys
            _alipayVisible.value = "alipay" in keys
            _usdtVisible.value = "usdt" in keys
        }
    }

    /**
     * Orders the plan with the chosen method. The balance pays at once (onPaid) or, when it falls
     * short, sends the user to recharge; WeChat and Alipay give a pay URL; USDT needs an authorised
     * wallet (onNeedAuth) and then gives the USDT order.
     */
    fun confirm(
        onPaid: () -> Unit,
        onPayWebView: (String) -> Unit,
        onUsdtOrder: (UsdtOrder?) -> Unit,
        onNeedRecharge: () -> Unit,
        onNeedAuth: () -> Unit,
        onToast: (String) -> Unit,
    ) {
        if (_loading.value) return
        // The pay type is read before the request starts, so changing the choice while the request
        // runs does not alter this order.
        val type = _payType.value
        _loading.value = true
        val body = mapOf("plan_id" to planId.toString(), "pay_type" to type, "amount" to planPrice.toString())
        viewModelScope.launchRequest({ ApiClient.api.createOrder(body) }) { resp ->
            _loading.value = false
            val result = resp.data
            when {
                // The two special codes are checked before isSuccess, so they win even when the
                // response is otherwise a failure.
                resp.code == ApiResponse.CODE_NEED_RECHARGE -> onNeedRecharge()
                resp.code == ApiResponse.CODE_NEED_WALLET_AUTH -> onNeedAuth()
                !resp.isSuccess || result == null -> onToast(resp.msg.ifBlank { "下单失败" })
                result.activated -> {
                    Session.user?.let { Session.user = it.copy(balance = result.balance) }
                    onPaid()
                }
                // An activated result wins over a USDT order or pay URL in the same answer, and a
                // USDT order wins over a pay URL.
                result.usdt != null -> onUsdtOrder(result.usdt)
                result.pay_url.isNotBlank() -> onPayWebView(result.pay_url)
                else -> onToast(resp.msg.ifBlank { "订单已创建" })
            }
        }
    }
}
