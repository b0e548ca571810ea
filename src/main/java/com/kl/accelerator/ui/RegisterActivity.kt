package com.kl.accelerator.ui

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.kl.accelerator.ui.compose.auth.RegisterScreen
import com.kl.accelerator.ui.compose.theme.AcceleratorTheme

/** Registration page. */
class RegisterActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { AcceleratorTheme { RegisterScreen() } }
    }
}
