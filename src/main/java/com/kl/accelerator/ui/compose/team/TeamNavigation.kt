package com.kl.accelerator.ui.compose.team

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import com.kl.accelerator.ui.PayPasswordActivity

fun Context.showToast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

/** Leaves the page this context shows. */
fun Context.navigateBack() {
    (this as? Activity)?.finish()
}

/** Opens the pay-password page; it answers RESULT_OK once a password is set. */
fun Context.openPayPasswordPage(launcher: ActivityResultLauncher<Intent>) {
    launcher.launch(Intent(this, PayPasswordActivity::class.java))
}
