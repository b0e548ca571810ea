/*
 * Holds profile screen state as three read-only flows: the current user, a device-count label and
 * a list of title items. load() starts three independent coroutines in viewModelScope, so they run
 * concurrently and may finish in any order. Each makes a blocking API call on the IO dispatcher,
 * then publishes its result back on the launching context. The user flow starts from Session.user
 * and writes refreshed users back into Session.
 */
package com.kl.accelerator.ui.compose.profile

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.kl.accelerator.Session
import com.kl.accelerator.data.ApiClient
import com.kl.accelerator.model.TitleItem
import com.kl.accelerator.model.User
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class ProfileViewModel(application: Application) : AndroidViewModel(application) {

    private val _user = MutableStateFlow(Session.user)
    val user: StateFlow<User?> = _user.asStateFlow()

    /**
     * Stays empty until a devices request returns data.
     */
    private val _deviceInfo = MutableStateFlow("")
    val deviceInfo: StateFlow<String> = _deviceInfo.asStateFlow()

    private val _titles = MutableStateFlow<List<TitleItem>>(emptyList())
    val titles: StateFlow<List<TitleItem>> = _titles.asStateFlow()

    fun load() {
        loadUser()
        loadDevices()
        loadTitles()
    }

    private fun loadUser() {
        viewModelScope.launch {
            val resp = withContext(Dispatchers.IO) {
                // Any thrown exception becomes null, so a failed request leaves the previous user
                // in place.
                runCatching { ApiClient.api.me().execute() }.getOrNull()
            }
            // A missing body, data or user also keeps the old value.
            resp?.body()?.data?.user?.let { fresh ->
                Session.user = fresh
                _user.value = fresh
            }
        }
    }

    private fun loadDevices() {
        viewModelScope.launch {
            val resp = withContext(Dispatchers.IO) {
                runCatching { ApiClient.api.devices().execute() }.getOrNull()
            }
            // With online_count 2 and max_devices 5, the label ends in "2 / 5".
            resp?.body()?.data?.let { d ->
                _deviceInfo.value = "在线加速设备：${d.online_count} / ${d.max_devices}"
            }
        }
    }

    private fun loadTitles() {
        viewModelScope.launch {
            val resp = withContext(Dispatchers.IO) {
                runCatching { ApiClient.api.agentTitles().execute() }.getOrNull()
            }
            // Unlike the other loaders, any failure or missing titles resets the list to empty
            // instead of keeping old items.
            _titles.value = resp?.body()?.data?.titles.orEmpty()
        }
    }
}
