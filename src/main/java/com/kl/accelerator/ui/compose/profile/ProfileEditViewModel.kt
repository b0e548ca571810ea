/*
 * Holds the editable state for a profile screen: an account label, a nickname and two password
 * fields, each exposed as a read-only StateFlow over a private MutableStateFlow. The fields are
 * filled from Session.user when the object is built, and again after a nickname save succeeds. The
 * UI feeds edits through the setters, then calls saveNickname or changePassword. Each of these
 * checks its input locally, runs a blocking request on the IO dispatcher inside viewModelScope,
 * clears its busy flag and reports through the callbacks it was given.
 */
package com.kl.accelerator.ui.compose.profile

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.kl.accelerator.Session
import com.kl.accelerator.data.ApiClient
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class ProfileEditViewModel(application: Application) : AndroidViewModel(application) {

    private val _account = MutableStateFlow("")
    val account: StateFlow<String> = _account.asStateFlow()

    private val _nickname = MutableStateFlow("")
    val nickname: StateFlow<String> = _nickname.asStateFlow()

    private val _oldPassword = MutableStateFlow("")
    val oldPassword: StateFlow<String> = _oldPassword.asStateFlow()

    private val _newPassword = MutableStateFlow("")
    val newPassword: StateFlow<String> = _newPassword.asStateFlow()

    /**
     * True only while a nickname request is in flight; it is set before the launch and reset once
     * the IO call returns or throws.
     */
    private val _savingNickname = MutableStateFlow(false)
    val savingNickname: StateFlow<Boolean> = _savingNickname.asStateFlow()

    private val _changingPassword = MutableStateFlow(false)
    val changingPassword: StateFlow<Boolean> = _changingPassword.asStateFlow()

    init {
        applyUser()
    }

    private fun applyUser() {
        // With no user in Session, the fields keep their current values, which are empty at
        // construction.
        val user = Session.user ?: return
        _account.value = "${user.username}（ID: ${user.id}）"
        // A blank nickname falls back to username plus id, so username ab with id 7 gives ab7.
        _nickname.value = user.nickname.ifBlank { "${user.username}${user.id}" }
    }

    fun setNickname(value: String) { _nickname.value = value }

    fun setOldPassword(value: String) { _oldPassword.value = value }

    fun setNewPassword(value: String) { _newPassword.value = value }

    fun randomNickname() {
        // The upper bound of nextInt is exclusive, so the suffix always has six digits, from
        // 100000 to 999998.
        _nickname.value = "用户${Random.nextInt(100000, 999999)}"
    }

    fun saveNickname(onSuccess: (String) -> Unit, onError: (String) -> Unit) {
        // Only the trimmed text is checked and sent; the flow itself keeps the untrimmed input.
        val value = _nickname.value.trim()
        if (value.isEmpty()) {
            onError("昵称不能为空")
            return
        }

        _savingNickname.value = true
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                runCatching { ApiClient.api.updateProfile(mapOf("nickname" to value)).execute() }
            }
            // Reset before the result is inspected, so an exception or a failed body still clears
            // the busy flag.
            _savingNickname.value = false

            val body = result.getOrNull()?.body()
            val error = result.exceptionOrNull()

            if (error != null) {
                onError("网络错误：${error.message}")
                return@launch
            }

            if (body != null && body.isSuccess) {
                // A returned user replaces Session.user; applyUser then re-reads Session either
                // way, so the field shows the stored value rather than the typed one.
                body.data?.user?.let { Session.user = it }
                applyUser()
                onSuccess("昵称已更新")
            } else {
                onError(body?.msg ?: "更新失败")
            }
        }
    }

    fun changePassword(onSuccess: (String) -> Unit, onError: (String) -> Unit) {
        val oldPassword = _oldPassword.value
        val newPassword = _newPassword.value

        if (oldPassword.isEmpty() || newPassword.isEmpty()) {
            onError("请输入原密码和新密码")
            return
        }
        // Passwords are not trimmed and length counts UTF-16 chars, so abc12 (5) is rejected.
        if (newPassword.length < 6) {
            onError("新密码至少6位")
            return
        }

        _changingPassword.value = true
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                runCatching {
                    ApiClient.api.changePassword(
                        mapOf("old_password" to oldPassword, "new_password" to newPassword)
                    ).execute()
                }
            }
            _changingPassword.value = false

            val body = result.getOrNull()?.body()
            val error = result.exceptionOrNull()

            if (error != null) {
                onError("网络错误：${error.message}")
                return@launch
            }

            if (body != null && body.isSuccess) {
                // Inputs are cleared only on success; on failure they stay so the user can retry.
                _oldPassword.value = ""
                _newPassword.value = ""
                onSuccess("密码修改成功")
            } else {
                onError(body?.msg ?: "修改失败")
            }
        }
    }
}
