/*
 * Runs the wallet-status request synchronously with Retrofit's execute and returns the raw
 * response, including responses with non-success HTTP codes.
 */
package com.kl.accelerator.ui.compose.profile

import com.kl.accelerator.data.ApiClient
import com.kl.accelerator.model.ApiResponse
import com.kl.accelerator.model.WalletStatus

import kotlinx.coroutines.CoroutineScope

import retrofit2.Response

internal suspend fun fetchWalletStatus(scope: CoroutineScope): Response<ApiResponse<WalletStatus>>? {
    return try {
        ApiClient.api.walletStatus().execute()
    } catch (_: Throwable) {
        // Any throwable, such as a network failure, turns into null, so every caller must handle a
        // null result.
        null
    }
}
