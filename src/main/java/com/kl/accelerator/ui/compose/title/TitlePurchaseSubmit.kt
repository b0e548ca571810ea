/*
 * Wraps a title purchase as a no-argument function, so calling it submits the stored key and price
 * to the view model.
 */
package com.kl.accelerator.ui.compose.title

import android.content.Context

internal class TitlePurchaseSubmit(private val viewModel: TitlePurchaseViewModel, private val titleKey: String, private val titlePrice: Double, private val context: Context) : () -> Unit {
    override fun invoke() {
        // Each call builds five new handlers, all sharing the captured context.
        viewModel.submit(
            titleKey,
            titlePrice,
            TitlePurchaseSuccessHandler(context),
            TitlePurchaseErrorHandler(context),
            TitlePurchaseStatusHandler(context),
            TitlePurchaseCancelHandler(context),
            TitlePurchaseDismissHandler(context)
        )
    }
}
