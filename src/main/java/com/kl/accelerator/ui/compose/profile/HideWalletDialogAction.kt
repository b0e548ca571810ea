/*
 * Function object that closes the wallet dialog by setting the shared MutableState flag to false.
 */
package com.kl.accelerator.ui.compose.profile

import androidx.compose.runtime.MutableState

internal class HideWalletDialogAction(
    private val showWalletDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showWalletDialog.value = false
    }
}
