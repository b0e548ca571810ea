/*
 * Keeps the app's composable lambdas in one object as fixed values. mainContent wraps MainScaffold
 * in AcceleratorTheme, the same tree that ComposeMainActivity.onCreate passes to setContent. Each
 * destination lambda matches the content parameter of navigation-compose's composable(). It
 * ignores both its AnimatedContentScope receiver and its NavBackStackEntry and draws one screen
 * without arguments.
 */
package com.kl.accelerator.ui.compose

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

import com.kl.accelerator.ui.compose.home.HomeScreen
import com.kl.accelerator.ui.compose.nodes.NodesScreen
import com.kl.accelerator.ui.compose.plans.PlansScreen
import com.kl.accelerator.ui.compose.profile.ProfileScreen
import com.kl.accelerator.ui.compose.theme.AcceleratorTheme

internal object ComposableSingletons {
    val mainContent: @Composable () -> Unit = @Composable {
        AcceleratorTheme {
            MainScaffold()
        }
    }
    val homeDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = @Composable { HomeScreen() }
    val nodesDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = @Composable { NodesScreen() }
    val plansDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = @Composable { PlansScreen() }
    val profileDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = @Composable { ProfileScreen() }
}
