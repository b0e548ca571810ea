package com.kl.accelerator.ui.compose.auth

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.kl.accelerator.Session
import com.kl.accelerator.data.ApiClient
import com.kl.accelerator.data.launchRequest
import com.kl.accelerator.model.ApiResponse
import com.kl.accelerator.model.LoginResult
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import retrofit2.Call

/** What the sign-in forms share: the captcha (image, key, answer), the busy flag, the session. */
open class CaptchaViewModel(application: Application) : AndroidViewModel(application) {
    val captcha = mutableStateOf("")

    /** Key of the captcha shown; the server checks the answer against it once. */
    protected var captchaKey = ""

    private val _captchaBitmap = MutableStateFlow<Bitmap?>(null)
    val captchaBitmap: StateFlow<Bitmap?> = _captchaBitmap.asStateFlow()

    protected val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    init {
        loadCaptcha()
    }

    fun loadCaptcha() {
        viewModelScope.launchRequest({ ApiClient.api.captcha() }) { resp ->
            val data = resp.data ?: return@launchRequest
            captchaKey = data.key
            captcha.value = ""
            val bytes = Base64.decode(data.image, Base64.DEFAULT)
            _captchaBitmap.value = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        }
    }

    /** Sends a sign-in form; on success the session holds the token and user. */
    protected fun signIn(
        call: () -> Call<ApiResponse<LoginResult>>,
        onSuccess: () -> Unit,
        onError: (String) -> Unit,
    ) {
        _loading.value = true
        viewModelScope.launchRequest(call) { resp ->
            _loading.value = false
            val result = resp.data
            if (resp.isSuccess && result != null && result.token.isNotEmpty()) {
                Session.login(result.token, result.user)
                onSuccess()
            } else {
                onError(resp.msg.ifBlank { "请求失败" })
                // A captcha is good for one try.
                loadCaptcha()
            }
        }
    }
}
