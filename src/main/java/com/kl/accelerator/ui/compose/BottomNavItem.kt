/*
 * Holds one bottom-bar entry: its route, visible label and icon.
 */
package com.kl.accelerator.ui.compose

import androidx.compose.ui.graphics.vector.ImageVector

data class BottomNavItem(val route: String, val label: String, val icon: ImageVector)
