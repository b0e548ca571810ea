/*
 * Holds the referral info for the team screen and runs the withdrawal form. load fetches the info
 * off the main thread and publishes it, or emits a toast on failure. submit only works once info
 * has loaded. It checks the inputs in order, then posts the withdrawal with submitting raised
 * while the call runs, and on success emits an event and reloads the info. One-shot events go
 * through shared flows with no replay, so events sent while nothing collects are lost.
 */
package com.kl.accelerator.ui.compose.team

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.kl.accelerator.data.ApiClient
import com.kl.accelerator.model.ReferralInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 推广团队 ViewModel：推广信息状态与提现表单业务。
 */
class TeamViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Stays null until the first successful load, and submit returns silently while it is null.
     */
    private val _info = MutableStateFlow<ReferralInfo?>(null)
    val info: StateFlow<ReferralInfo?> = _info.asStateFlow()

    private val _submitting = MutableStateFlow(false)
    val submitting: StateFlow<Boolean> = _submitting.asStateFlow()

    /** Toast 文案（一次性事件）。 */
    private val _toast = MutableSharedFlow<String>(extraBufferCapacity = 8)
    /**
     * The buffer of 8 lets tryEmit succeed without suspending while a collector is briefly behind.
     */
    val toast: SharedFlow<String> = _toast.asSharedFlow()

    /** 通知 UI 跳到 PayPassword screen（仅在用户尝试提交但缺密码时触发）。 */
    private val _openPayPassword = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val openPayPassword: SharedFlow<Unit> = _openPayPassword.asSharedFlow()

    /** 提现成功事件。 */
    private val _submitSuccess = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val submitSuccess: SharedFlow<Unit> = _submitSuccess.asSharedFlow()

    /** 加载推广信息。 */
    fun load() {
        viewModelScope.launch {
            val response = withContext(Dispatchers.IO) {
                // Exceptions become null here, so network errors, non-2xx responses (null body)
                // and null data all produce the same toast.
                runCatching { ApiClient.api.referralInfo().execute() }.getOrNull()
            }
            val data = response?.body()?.data
            if (data != null) {
                _info.value = data
            } else {
                _toast.tryEmit("加载失败，请稍后重试")
            }
        }
    }

    /**
     * 提交提现申请。
     *
     * 校验顺序:
     * 1. account_type 非空
     * 2. account 与 name 非空
     * 3. amount > 0
     * 4. amount >= min_amount
     * 5. has_pay_password == true（否则请求跳转设置密码）
     * 6. pay_password 6 位数字
     */
    fun submit(
        walletType: String,
        accountType: String,
        account: String,
        name: String,
        amountText: String,
        payPassword: String,
    ) {
        val current = _info.value ?: return
        // Non-numeric text such as "abc" yields null, which fails the amount check below.
        val amount = amountText.toDoubleOrNull()

        if (accountType.isEmpty()) { toast("暂无可用的收款方式"); return }
        if (account.isEmpty() || name.isEmpty()) { toast("请填写收款账号与姓名"); return }
        if (amount == null || amount <= 0) { toast("请输入正确的提现金额"); return }
        // With a minimum of 10.0 and amount 5, the toast reads "¥10.00".
        if (amount < current.withdraw_min_amount) {
            toast(String.format("最低提现金额为 ¥%.2f", current.withdraw_min_amount))
            return
        }
        // This runs before the password checks, so a user without a pay password is sent to set
        // one instead of being asked to type it.
        if (!current.has_pay_password) {
            toast("请先设置支付密码")
            _openPayPassword.tryEmit(Unit)
            return
        }
        if (payPassword.isEmpty()) { toast("请输入支付密码"); return }
        // The whole string must match, so "12345a" or "1234567" is rejected.
        if (!payPassword.matches(Regex("\\d{6}"))) { toast("支付密码为 6 位数字"); return }

        val body = mapOf(
            "wallet_type" to walletType,
            "account_type" to accountType,
            "account" to account,
            "account_name" to name,
            "amount" to amount.toString(),
            "pay_password" to payPassword,
        )

        // This is set synchronously, before the coroutine starts, so observers see it at once.
        _submitting.value = true
        viewModelScope.launch {
            val response = withContext(Dispatchers.IO) {
                runCatching { ApiClient.api.referralWithdraw(body).execute() }
            }
            // This is reset for every outcome, because runCatching keeps the exception inside the
            // Result.
            _submitting.value = false
            val payload = response.getOrNull()?.body()
            when {
                payload != null && payload.isSuccess -> {
                    toast(payload.msg.ifBlank { "提现申请已提交" })
                    _submitSuccess.tryEmit(Unit)
                    load()
                }
                // An HTTP error with no body skips this branch and falls to the fallback message.
                response.isFailure -> toast("网络错误：" + response.exceptionOrNull()?.message)
                else -> toast(payload?.msg ?: "提交失败")
            }
        }
    }

    /**
     * The tryEmit result is ignored.
     */
    private fun toast(msg: String) { _toast.tryEmit(msg) }
}
