/*
 * Returns a callback that, when invoked, sets the shared wallet type state to "commission".
 */
package com.kl.accelerator.ui.compose.team

import androidx.compose.runtime.MutableState

fun commissionWalletSelector(walletType: MutableState<String>): () -> Unit = {
    walletType.value = "commission"
}
