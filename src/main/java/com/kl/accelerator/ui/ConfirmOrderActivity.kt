/*
 * Reads the chosen plan from the intent extras and shows the Compose order screen for it.
 */
package com.kl.accelerator.ui

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.kl.accelerator.ui.compose.theme.AcceleratorTheme
import com.kl.accelerator.ui.compose.wallet.ConfirmOrderScreen

/** Confirm and pay for the plan named in the extras plan_id, plan_name, plan_price, plan_desc. */
class ConfirmOrderActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing extras fall back to 0, empty strings and 0.0, so the screen still opens with an
        // empty plan; PlanFragment fills all four.
        val planId = intent.getIntExtra("plan_id", 0)
        val planName = intent.getStringExtra("plan_name").orEmpty()
        val planDesc = intent.getStringExtra("plan_desc").orEmpty()
        val planPrice = intent.getDoubleExtra("plan_price", 0.0)
        setContent { AcceleratorTheme { ConfirmOrderScreen(planId, planName, planDesc, planPrice) } }
    }
}
