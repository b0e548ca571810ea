/*
 * Draws a payment-method icon from a payType string. Alipay and WeChat use bundled drawables with
 * tint disabled so their own colours show. Other types get a coloured circle with a white symbol
 * through CircleMark, and unknown types fall back to a grey circle.
 */
package com.kl.accelerator.ui.compose.wallet

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.kl.accelerator.R

/**
 * 支付方式图标：支付宝、微信用图片资源，
 * 余额/USDT 及其他方式用纯色圆章。
 */
@Composable
fun PayIcon(payType: String, size: Dp = 30.dp) {
    // Matching is exact and case-sensitive, so "Alipay" takes the else branch.
    when (payType) {
        "alipay" -> Icon(painterResource(R.drawable.ic_pay_alipay), "支付宝", Modifier.size(size), tint = Color.Unspecified)
        "wxpay" -> Icon(painterResource(R.drawable.ic_pay_wechat), "微信支付", Modifier.size(size), tint = Color.Unspecified)
        "balance" -> CircleMark(Color(0xFFF59E0B), "¥", size)   // 余额：金色圆章
        "usdt" -> CircleMark(Color(0xFF26A17B), "₮", size)      // USDT：泰达绿
        else -> CircleMark(Color(0xFF94A3B8), "¥", size)
    }
}

@Composable
private fun CircleMark(bg: Color, mark: String, size: Dp) {
    // The clip comes before the background so the fill is drawn as a circle, not a square.
    Box(
        Modifier
            .size(size)
            .clip(CircleShape)
            .background(bg),
        contentAlignment = Alignment.Center
    ) {
        // Font size scales with the circle: the 30 dp default gives 30 × 0.46 = 13.8 sp. Because
        // it is in sp, system font scaling can enlarge the glyph while the circle stays fixed.
        Text(mark, color = Color.White, fontSize = (size.value * 0.46f).sp, fontWeight = FontWeight.Bold)
    }
}
