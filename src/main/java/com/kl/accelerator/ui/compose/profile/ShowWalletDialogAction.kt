/*
 * Function object that shows the wallet dialog and starts a wallet query, sharing the loading and
 * status holders with whatever reads them.
 */
package com.kl.accelerator.ui.compose.profile

import androidx.compose.runtime.MutableState

import com.kl.accelerator.model.WalletStatus

import kotlinx.coroutines.CoroutineScope

internal class ShowWalletDialogAction(
    private val showWalletDialog: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val loadingWallet: MutableState<Boolean>,
    private val walletStatus: MutableState<WalletStatus?>,
) : () -> Unit {
    override fun invoke() {
        // The dialog flag is set first, then queryWallet receives the scope together with the
        // loading and status holders.
        showWalletDialog.value = true
        queryWallet(scope, loadingWallet, walletStatus)
    }
}
