/*
 * Function object that opens OrderActivity with an explicit intent, building it from the stored
 * context on each call.
 */
package com.kl.accelerator.ui.compose.profile

import android.content.Context
import android.content.Intent

import com.kl.accelerator.ui.OrderActivity

internal class OpenOrderAction(private val context: Context) : () -> Unit {
    override fun invoke() {
        context.startActivity(Intent(context, OrderActivity::class.java))
    }
}
