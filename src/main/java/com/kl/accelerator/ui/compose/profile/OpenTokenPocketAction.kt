/*
 * Function object that passes the context captured at construction to WalletAuth.openTokenPocket
 * each time it runs.
 */
package com.kl.accelerator.ui.compose.profile

import android.content.Context

import com.kl.accelerator.ui.compose.wallet.WalletAuth

internal class OpenTokenPocketAction(private val context: Context) : () -> Unit {
    override fun invoke() {
        WalletAuth.openTokenPocket(context)
    }
}
