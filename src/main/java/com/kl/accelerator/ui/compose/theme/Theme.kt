/*
 * Holds the app's shared colour constants and a Material 3 light colour scheme built from some of
 * them. AcceleratorTheme applies that scheme to its content. Screens import the constants directly
 * for accents the scheme has no slot for.
 */
package com.kl.accelerator.ui.compose.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

val primaryBlue = Color(0xFF2563EB)
val secondaryCyan = Color(0xFF06B6D4)
val successGreen = Color(0xFF16A34A)
val dangerRed = Color(0xFFDC2626)
val wechatGreen = Color(0xFF07C160)
val backgroundLight = Color(0xFFF5F7FB)
val textSecondary = Color(0xFF64748B)
val textHint = Color(0xFF94A3B8)
val iconBg = Color(0xFFE0EAFF)
val infoBg = Color(0xFFEFF6FF)
val infoText = Color(0xFF1E40AF)
val tagBg = Color(0xFFFEF3C7)
val tagText = Color(0xFF92400E)
val recommendStart = Color(0xFF2563EB)
val recommendEnd = Color(0xFF06B6D4)

/**
 * AcceleratorTheme always passes this one light scheme, so the app's colours stay the same
 * whatever the system dark-mode setting is.
 */
private val colors = lightColorScheme(
    primary = primaryBlue,
    secondary = secondaryCyan,
    error = dangerRed,
    background = backgroundLight,
    surface = Color.White,
    onBackground = Color(0xFF0F172A),
    onSurface = Color(0xFF0F172A),
    surfaceVariant = Color(0xFFF1F5F9),
    outline = Color(0xFFE2E8F0),
)

@Composable
fun AcceleratorTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = colors, content = content)
}
