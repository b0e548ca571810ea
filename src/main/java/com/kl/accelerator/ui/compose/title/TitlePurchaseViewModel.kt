/*
 * Sends one title purchase at a time and hands the server's answer to the caller's callbacks. The
 * running flag holds off a second submit until the answer arrives. A granted purchase also writes
 * the returned balance into the shared Session user before the success and dismiss callbacks run.
 */
package com.kl.accelerator.ui.compose.title

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.kl.accelerator.Session
import com.kl.accelerator.data.ApiClient
import com.kl.accelerator.data.launchRequest

/** Buys an agent title with the chosen pay type. */
class TitlePurchaseViewModel : ViewModel() {
    /** balance, alipay or wxpay. */
    var payType: String = "balance"

    private var running = false

    /**
     * Places the purchase. onStatus(true/false) brackets the request; a balance purchase that the
     * server grants goes to onSuccess and then onDismiss; an order left to pay elsewhere goes to
     * onCancel with its pay URL; a refusal goes to onError.
     */
    fun submit(
        titleKey: String,
        titlePrice: Double,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit,
        onStatus: (Boolean) -> Unit,
        onCancel: (String) -> Unit,
        onDismiss: () -> Unit,
    ) {
        // A tap while a request is in flight is ignored, and no callback is called for it.
        if (running) return
        running = true
        onStatus(true)
        // The price is sent as the text of its Double, so a price of 30.0 goes out as "30.0".
        val body = mapOf("title_key" to titleKey, "pay_type" to payType, "amount" to titlePrice.toString())
        viewModelScope.launchRequest({ ApiClient.api.purchaseTitle(body) }) { resp ->
            running = false
            onStatus(false)
            val result = resp.data
            when {
                !resp.isSuccess || result == null -> onError(resp.msg.ifBlank { "购买失败" })
                result.activated -> {
                    // Only an existing user is copied with the new balance; with no signed-in
                    // user, the balance is not stored anywhere.
                    Session.user?.let { Session.user = it.copy(balance = result.balance) }
                    onSuccess(resp.msg.ifBlank { "购买成功" })
                    onDismiss()
                }
                else -> onCancel(result.pay_url)
            }
        }
    }
}
