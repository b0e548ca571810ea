/*
 * Function object that starts RechargeActivity through an explicit intent created from the
 * captured context whenever it is invoked.
 */
package com.kl.accelerator.ui.compose.profile

import android.content.Context
import android.content.Intent

import com.kl.accelerator.ui.RechargeActivity

internal class OpenRechargeAction(private val context: Context) : () -> Unit {
    override fun invoke() {
        context.startActivity(Intent(context, RechargeActivity::class.java))
    }
}
