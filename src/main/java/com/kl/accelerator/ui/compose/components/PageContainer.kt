/*
 * Two layout pieces for a sub-page: a fixed-height title bar whose back arrow calls the caller's
 * handler, and a full-screen column that puts any top bar above padded content on the theme
 * background. PageContainer takes the bar as a slot, so AppTopBar is one choice for it, not a
 * requirement.
 */
package com.kl.accelerator.ui.compose.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** A page's title bar with a back arrow. */
@Composable
fun AppTopBar(title: String, onBack: () -> Unit) {
    Box(modifier = Modifier.fillMaxWidth().height(52.dp)) {
        // The button is aligned to the start and the title to the center of the same Box, so the
        // title is centered on the whole bar width, not on the space beside the button.
        IconButton(onClick = onBack, modifier = Modifier.align(Alignment.CenterStart)) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回", modifier = Modifier.size(22.dp))
        }
        Text(
            title,
            modifier = Modifier.align(Alignment.Center),
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

/** A full page: the top bar above padded content on the app's background. */
@Composable
fun PageContainer(topBar: @Composable () -> Unit, content: @Composable () -> Unit) {
    Column(modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        topBar()
        // Because this Box comes after the bar inside the Column, fillMaxSize only gets the height
        // the bar leaves, so the content fills the rest of the screen.
        Box(modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp, vertical = 8.dp)) { content() }
    }
}
