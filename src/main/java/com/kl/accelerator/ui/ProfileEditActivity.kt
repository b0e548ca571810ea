package com.kl.accelerator.ui

import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.kl.accelerator.ui.compose.components.AppTopBar
import com.kl.accelerator.ui.compose.components.GradientButton
import com.kl.accelerator.ui.compose.components.PageContainer
import com.kl.accelerator.ui.compose.profile.ProfileEditViewModel
import com.kl.accelerator.ui.compose.theme.AcceleratorTheme
import com.kl.accelerator.ui.compose.theme.textSecondary

/** Edit nickname and change password. */
class ProfileEditActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val toast: (String) -> Unit = { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() }
        setContent {
            AcceleratorTheme {
                val model: ProfileEditViewModel = viewModel()
                val account by model.account.collectAsState()
                val nickname by model.nickname.collectAsState()
                val oldPassword by model.oldPassword.collectAsState()
                val newPassword by model.newPassword.collectAsState()
                val savingNickname by model.savingNickname.collectAsState()
                val changingPassword by model.changingPassword.collectAsState()
                PageContainer(topBar = { AppTopBar("编辑资料") { finish() } }) {
                    Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                        Text("账号：$account", color = textSecondary)
                        Spacer(Modifier.height(16.dp))
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            OutlinedTextField(nickname, model::setNickname, label = { Text("昵称") }, singleLine = true, modifier = Modifier.weight(1f))
                            Spacer(Modifier.width(8.dp))
                            OutlinedButton(onClick = model::randomNickname) { Text("随机") }
                        }
                        Spacer(Modifier.height(12.dp))
                        GradientButton(text = if (savingNickname) "保存中..." else "保存昵称", enabled = !savingNickname, onClick = { model.saveNickname(toast, toast) })
                        Spacer(Modifier.height(28.dp))
                        OutlinedTextField(oldPassword, model::setOldPassword, label = { Text("原密码") }, singleLine = true, visualTransformation = PasswordVisualTransformation(), modifier = Modifier.fillMaxWidth())
                        OutlinedTextField(newPassword, model::setNewPassword, label = { Text("新密码") }, singleLine = true, visualTransformation = PasswordVisualTransformation(), modifier = Modifier.fillMaxWidth())
                        Spacer(Modifier.height(12.dp))
                        GradientButton(text = if (changingPassword) "提交中..." else "修改密码", enabled = !changingPassword, onClick = { model.changePassword(toast, toast) })
                    }
                }
            }
        }
    }
}
