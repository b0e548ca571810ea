package com.kl.accelerator.ui

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.kl.accelerator.ui.compose.team.TeamScreen
import com.kl.accelerator.ui.compose.theme.AcceleratorTheme

/** Team page: title, bonus pools, balances and withdrawal. */
class TeamActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { AcceleratorTheme { TeamScreen() } }
    }
}
