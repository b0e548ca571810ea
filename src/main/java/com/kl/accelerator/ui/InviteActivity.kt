/*
 * Hosts InviteScreen in the app's Compose theme and adds no logic of its own; the activity reads
 * no intent extras.
 */
package com.kl.accelerator.ui

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.kl.accelerator.ui.compose.referral.InviteScreen
import com.kl.accelerator.ui.compose.theme.AcceleratorTheme

/** Invite-code page a new user sees after the first sign-in. */
class InviteActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { AcceleratorTheme { InviteScreen() } }
    }
}
