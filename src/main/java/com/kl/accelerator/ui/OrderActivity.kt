/*
 * Hosts OrderScreen in the app's Compose theme; the activity reads no extras and holds no state of
 * its own.
 */
package com.kl.accelerator.ui

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.kl.accelerator.ui.compose.wallet.OrderScreen
import com.kl.accelerator.ui.compose.theme.AcceleratorTheme

/** My orders. */
class OrderActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { AcceleratorTheme { OrderScreen() } }
    }
}
