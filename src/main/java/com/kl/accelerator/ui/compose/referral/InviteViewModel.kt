/*
 * Holds the invite code field, a loading flag and two one-shot flows, one for messages and one for
 * leaving the page. Confirming an empty code skips straight to leaving. Any other code is bound on
 * the server, leaving on success and showing a message otherwise.
 */
package com.kl.accelerator.ui.compose.referral

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.kl.accelerator.Session
import com.kl.accelerator.data.ApiClient
import com.kl.accelerator.data.launchRequest
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

/** The invite-code page after a new user's first sign-in: bind a referrer or skip. */
class InviteViewModel(application: Application) : AndroidViewModel(application) {
    private val _inviteCode = MutableStateFlow("")
    val inviteCode: StateFlow<String> = _inviteCode.asStateFlow()

    private val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    private val _toast = MutableSharedFlow<String>(extraBufferCapacity = 4)
    val toast: SharedFlow<String> = _toast.asSharedFlow()

    /**
     * SharedFlows without replay deliver only to collectors active at emit time; the extra buffer
     * lets tryEmit succeed without suspending.
     */
    private val _goMain = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val goMain: SharedFlow<Unit> = _goMain.asSharedFlow()

    /** Pre-fills the referrer that the install attribution found. */
    fun load() {
        val referrer = Session.pendingReferrer
        // Fills in only a positive referrer, and only into an empty field, so text the user
        // already typed is never overwritten.
        if (referrer > 0 && _inviteCode.value.isEmpty()) _inviteCode.value = referrer.toString()
    }

    fun updateInviteCode(code: String) {
        _inviteCode.value = code
    }

    /** Binds the referrer with this code; an empty code skips. */
    fun confirmInvite(code: String) {
        val trimmed = code.trim()
        if (trimmed.isEmpty()) {
            _goMain.tryEmit(Unit)
            return
        }
        _loading.value = true
        viewModelScope.launchRequest({ ApiClient.api.bindReferrer(mapOf("code" to trimmed)) }) { resp ->
            _loading.value = false
            if (resp.isSuccess) {
                // Zeroed on success, so a later load() no longer pre-fills the field.
                Session.pendingReferrer = 0
                _goMain.tryEmit(Unit)
            } else {
                _toast.tryEmit(resp.msg.ifBlank { "绑定失败" })
            }
        }
    }
}
