package com.kl.accelerator.ui.compose.referral

import android.app.Activity
import android.content.Intent
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.kl.accelerator.ui.compose.ComposeMainActivity
import com.kl.accelerator.ui.compose.components.GradientButton
import com.kl.accelerator.ui.compose.theme.primaryBlue
import com.kl.accelerator.ui.compose.theme.textSecondary

/**
 * 填写邀请码页面
 */
@Composable
fun InviteScreen(
    model: InviteViewModel = viewModel()
) {
    val inviteCode by model.inviteCode.collectAsState()
    val loading by model.loading.collectAsState()
    val ctx = LocalContext.current

    // Keyed on Unit, so load runs once when the screen enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) { model.load() }
    LaunchedEffect(Unit) {
        model.toast.collect { msg -> Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show() }
    }
    // Starting the main screen and then finishing this one keeps Back from returning here; if the
    // context is not an Activity, this screen stays underneath.
    LaunchedEffect(Unit) {
        model.goMain.collect {
            ctx.startActivity(Intent(ctx, ComposeMainActivity::class.java))
            (ctx as? Activity)?.finish()
        }
    }

    // Scroll is applied before padding, so the 24dp inset scrolls along with the content.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Spacer(Modifier.height(40.dp))
        Text(
            text = "填写邀请码",
            style = MaterialTheme.typography.headlineLarge,
            fontWeight = FontWeight.Bold
        )
        Spacer(Modifier.height(8.dp))
        Text(
            text = "填写邀请人的邀请码，绑定推广关系（选填）",
            style = MaterialTheme.typography.bodyLarge,
            color = textSecondary
        )
        Spacer(Modifier.height(28.dp))

        // The number keyboard type is only a hint, so pasted or hardware-keyboard text can still
        // contain non-digits.
        OutlinedTextField(
            value = inviteCode,
            onValueChange = { model.updateInviteCode(it) },
            modifier = Modifier.fillMaxWidth(),
            placeholder = { Text("请输入邀请码") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            singleLine = true
        )

        Spacer(Modifier.height(20.dp))
        // Disabled while loading so a second tap cannot send another confirm before the pending
        // one finishes.
        GradientButton(
            text = if (loading) "提交中..." else "确认",
            onClick = { model.confirmInvite(inviteCode) },
            enabled = !loading
        )
        Spacer(Modifier.height(16.dp))
        // Skipping goes through the same confirmInvite call with an empty code, so any navigation
        // comes from goMain, not from here.
        Text(
            text = "暂不填写，直接进入",
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .wrapContentWidth()
                .clickable { model.confirmInvite("") }
                .padding(8.dp),
            color = primaryBlue,
            style = MaterialTheme.typography.bodyLarge
        )
    }
}
