/*
 * Fetches the order list on a background thread and publishes it as a read-only state flow for the
 * UI to collect. load launches in viewModelScope, runs the blocking call on the IO dispatcher,
 * then writes the result back on the scope's main dispatcher. orders stays empty until the first
 * load that returns a body.
 */
package com.kl.accelerator.ui.compose.wallet

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.kl.accelerator.data.ApiClient
import com.kl.accelerator.model.Order
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** 订单列表 ViewModel。 */
class OrderViewModel(application: Application) : AndroidViewModel(application) {

    private val _orders = MutableStateFlow<List<Order>>(emptyList())
    val orders: StateFlow<List<Order>> = _orders.asStateFlow()

    fun load() {
        viewModelScope.launch {
            val resp = withContext(Dispatchers.IO) {
                // runCatching turns any thrown exception into null, so a network failure ends
                // quietly instead of crashing the coroutine.
                runCatching { ApiClient.api.orderList().execute() }.getOrNull()
            }
            // A failed call or a null body keeps the orders already shown; missing data publishes
            // an empty list.
            val body = resp?.body() ?: return@launch
            _orders.value = body.data?.orders ?: emptyList()
        }
    }
}
