/*
 * Sets up the app's Compose shell. The activity sets a themed MainScaffold as its content, starts
 * an update auto-check and, for a logged-in session, sends a fire-and-forget version report.
 * MainScaffold lays a NavHost with four routes under a translucent bottom bar. Tapping a bar item
 * either navigates to that route or, for "support", starts SupportActivity. The highlighted item
 * follows the current back-stack entry's route, so it also changes after navigation that does not
 * come from the bar.
 */
package com.kl.accelerator.ui.compose

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material.icons.filled.SupportAgent
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.kl.accelerator.BuildConfig
import com.kl.accelerator.Session
import com.kl.accelerator.data.ApiClient
import com.kl.accelerator.model.ApiResponse
import com.kl.accelerator.ui.SupportActivity
import com.kl.accelerator.ui.UpdateChecker
import com.kl.accelerator.ui.compose.home.HomeScreen
import com.kl.accelerator.ui.compose.nodes.NodesScreen
import com.kl.accelerator.ui.compose.plans.PlansScreen
import com.kl.accelerator.ui.compose.profile.ProfileScreen
import com.kl.accelerator.ui.compose.theme.AcceleratorTheme
import com.kl.accelerator.ui.compose.theme.backgroundLight
import com.kl.accelerator.ui.compose.theme.primaryBlue
import com.kl.accelerator.ui.compose.theme.textSecondary
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Compose shell — hosts Home / Nodes / Plans / Profile.
 */
class ComposeMainActivity : ComponentActivity() {
    /**
     * The UI is set before the two follow-up calls. Android runs onCreate again when the activity
     * is recreated, for example on rotation, so a recreated activity repeats the update check and
     * the version report.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { AcceleratorTheme { MainScaffold() } }
        UpdateChecker.autoCheck(this)
        reportVersion()
    }

    /**
     * Returns without a request when no session is logged in. The map values are strings, so a
     * VERSION_CODE of 42 is sent as "42".
     */
    private fun reportVersion() {
        if (!Session.isLoggedIn()) return
        // The build's own version, from BuildConfig.
        val body = mapOf(
            "version_name" to BuildConfig.VERSION_NAME,
            "version_code" to BuildConfig.VERSION_CODE.toString(),
        )
        // enqueue runs the request asynchronously, so onCreate does not wait for it. Both
        // callbacks are empty, so any reply, error body or network failure is dropped and nothing
        // is retried.
        ApiClient.api.reportVersion(body).enqueue(object : Callback<ApiResponse<Any>> {
            override fun onResponse(call: Call<ApiResponse<Any>>, response: Response<ApiResponse<Any>>) {}
            override fun onFailure(call: Call<ApiResponse<Any>>, t: Throwable) {}
        })
    }
}

@Composable
internal fun MainScaffold() {
    val context = LocalContext.current
    // rememberNavController keeps the same controller across recompositions of this composable.
    val nav = rememberNavController()
    // There are five bar items but only four NavHost routes. "support" is handled in onClick by
    // starting an activity, so it never becomes the current route and is never drawn as selected.
    val items = listOf(
        BottomNavItem("home", "首页", Icons.Filled.Home),
        BottomNavItem("nodes", "节点", Icons.Filled.Speed),
        BottomNavItem("plans", "套餐", Icons.Filled.ShoppingCart),
        BottomNavItem("support", "客服", Icons.Filled.SupportAgent),
        BottomNavItem("profile", "我的", Icons.Filled.Person)
    )
    // This is read as State, so each back-stack change recomposes the bar and moves the highlight.
    // While there is no entry, currentRoute is null and every item is unselected.
    val backStackEntry by nav.currentBackStackEntryAsState()
    val currentRoute = backStackEntry?.destination?.route
    // Box draws its children in order. The full-size NavHost comes first and the bar column is
    // drawn over its bottom edge, so screen content extends under the translucent bar.
    Box(modifier = Modifier.fillMaxSize().background(backgroundLight)) {
        // 内容层
        NavHost(navController = nav, startDestination = "home", modifier = Modifier.fillMaxSize()) {
            composable("home") { HomeScreen() }
            composable("nodes") { NodesScreen() }
            composable("plans") { PlansScreen() }
            composable("profile") { ProfileScreen() }
        }
        // 底部导航层：固定在底部
        Column(modifier = Modifier.align(Alignment.BottomCenter), verticalArrangement = Arrangement.Top) {
            // 轻微分隔线，增强质感（淡灰）
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(1.dp)
                    .background(Color(0x14000000))
            )
            // The height is fixed at 56.dp and the container is white at 82% opacity. Zero tonal
            // elevation keeps that colour from being tinted.
            NavigationBar(
                modifier = Modifier.height(56.dp),
                containerColor = Color.White.copy(alpha = 0.82f),
                tonalElevation = 0.dp
            ) {
                // Items appear left to right in list order, and each item's label doubles as its
                // icon's content description.
                items.forEach { item ->
                    NavigationBarItem(
                        selected = currentRoute == item.route,
                        onClick = {
                            if (item.route == "support") {
                                // 触发打开客服中心
                                context.startActivity(Intent(context, SupportActivity::class.java))
                            } else {
                                nav.navigate(item.route) {
                                    // Popping to the start destination ("home") while saving the
                                    // popped entries' state keeps the stack one tab deep. For
                                    // example, home, then nodes, then plans leaves the stack as
                                    // home, plans rather than three entries.
                                    popUpTo(nav.graph.findStartDestination().id) { saveState = true }
                                    // Tapping the tab that is already on top reuses its entry
                                    // instead of pushing a duplicate.
                                    launchSingleTop = true
                                    // Brings back the state saved when this tab was popped, such
                                    // as its rememberSaveable values, so returning to a tab
                                    // resumes where it was left.
                                    restoreState = true
                                }
                            }
                        },
                        icon = { Icon(imageVector = item.icon, contentDescription = item.label, modifier = Modifier.size(20.dp)) },
                        label = { Text(text = item.label) },
                        colors = NavigationBarItemDefaults.colors(
                            selectedIconColor = primaryBlue,
                            selectedTextColor = primaryBlue,
                            indicatorColor = Color(0xFFE0EAFF),
                            unselectedIconColor = textSecondary,
                            unselectedTextColor = textSecondary
                        )
                    )
                }
            }
        }
    }
}
