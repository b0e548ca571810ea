/*
 * Cleanup handle returned from a DisposableEffect that removes the given observer from the owner's
 * lifecycle when the effect is disposed, so lifecycle events stop reaching it.
 */
package com.kl.accelerator.ui.compose.profile

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class ProfileScreenDisposeResult(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
