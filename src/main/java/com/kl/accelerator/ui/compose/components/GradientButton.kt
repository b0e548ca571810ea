/*
 * Draws a full-width, pill-shaped button with its label centred in white. The background is a
 * blue-to-cyan horizontal gradient when enabled and a flat grey when disabled. The caller's
 * modifier comes first, so the width, height and clip set here are chained after it.
 */
package com.kl.accelerator.ui.compose.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.kl.accelerator.ui.compose.theme.primaryBlue
import com.kl.accelerator.ui.compose.theme.secondaryCyan

@Composable
fun GradientButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true
) {
    // This brush is rebuilt on each recomposition. Its two stops come from the theme's primaryBlue
    // and secondaryCyan.
    val gradient = Brush.horizontalGradient(
        colors = listOf(primaryBlue, secondaryCyan)
    )
    // Both stops use the same grey, so the disabled state is still a Brush and can go through the
    // same background call.
    val disabledGradient = Brush.horizontalGradient(
        colors = listOf(Color(0xFFCBD5E1), Color(0xFFCBD5E1))
    )

    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(52.dp)
            .clip(RoundedCornerShape(26.dp))
            .background(if (enabled) gradient else disabledGradient)
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            color = Color.White,
            style = MaterialTheme.typography.titleMedium
        )
    }
}
