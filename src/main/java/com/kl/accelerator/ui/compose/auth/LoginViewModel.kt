package com.kl.accelerator.ui.compose.auth

import android.app.Application
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import com.kl.accelerator.data.ApiClient
import com.kl.accelerator.data.launchRequest
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class LoginViewModel(application: Application) : CaptchaViewModel(application) {
    val username = mutableStateOf("")
    val password = mutableStateOf("")

    private val _wechatEnabled = MutableStateFlow(false)
    val wechatEnabled: StateFlow<Boolean> = _wechatEnabled.asStateFlow()

    /** Reads whether the server offers WeChat sign-in. */
    fun loadConfig() {
        viewModelScope.launchRequest({ ApiClient.api.config() }) { resp ->
            _wechatEnabled.value = resp.data?.wechat_enabled == true
        }
    }

    fun login(onSuccess: () -> Unit, onError: (String) -> Unit) {
        val name = username.value.trim()
        val pwd = password.value
        when {
            name.isEmpty() || pwd.isEmpty() -> return onError("请输入用户名和密码")
            captcha.value.isBlank() -> return onError("请输入验证码")
        }
        val body = mapOf("username" to name, "password" to pwd, "captcha" to captcha.value.trim(), "captcha_key" to captchaKey)
        signIn({ ApiClient.api.login(body) }, onSuccess, onError)
    }
}
