package com.kl.accelerator.ui.compose.auth

import android.app.Application
import androidx.compose.runtime.mutableStateOf
import com.kl.accelerator.data.ApiClient

class RegisterViewModel(application: Application) : CaptchaViewModel(application) {
    val username = mutableStateOf("")
    val email = mutableStateOf("")
    val password = mutableStateOf("")
    /** The referrer's code; optional. */
    val referrer = mutableStateOf("")

    /** Registers and signs the new user in. */
    fun register(onSuccess: () -> Unit, onFailure: (String) -> Unit) {
        val name = username.value.trim()
        val mail = email.value.trim()
        when {
            name.isEmpty() -> return onFailure("请输入用户名")
            !EMAIL.matches(mail) -> return onFailure("请输入正确的邮箱")
            password.value.length < 6 -> return onFailure("密码至少6位")
            captcha.value.isBlank() -> return onFailure("请输入验证码")
        }
        val body = mapOf(
            "username" to name, "email" to mail, "password" to password.value,
            "referrer" to referrer.value.trim(), "captcha" to captcha.value.trim(), "captcha_key" to captchaKey,
        )
        signIn({ ApiClient.api.register(body) }, onSuccess, onFailure)
    }

    private companion object {
        val EMAIL = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")
    }
}
