/*
 * Hosts the bottom-tab screens, putting one fragment into the container for the selected tab. On a
 * fresh launch it also selects the home tab, runs the update check and sends the device ID for
 * install attribution. Tab taps and switchTab both go through the bottom nav listener. So every
 * tab change, including one requested by a child screen, passes the same login check before
 * showFragment replaces the fragment.
 */
package com.kl.accelerator.ui

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.kl.accelerator.R
import com.kl.accelerator.Session
import com.kl.accelerator.data.ApiClient
import com.kl.accelerator.databinding.ActivityMainBinding
import com.kl.accelerator.model.ApiResponse
import com.kl.accelerator.model.AttributionResult
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 主容器：底部 Tab 导航（首页 / 节点 / 套餐 / 我的）。
 * 未登录时点"我的"跳 LoginActivity；首次启动时上报安装归因。
 */
class MainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Returning false keeps the current selection, so tapping the profile tab while logged out
        // opens login and the previous tab stays highlighted.
        binding.bottomNav.setOnItemSelectedListener { item ->
            if (item.itemId == R.id.nav_profile && !Session.isLoggedIn()) {
                startActivity(Intent(this, LoginActivity::class.java))
                return@setOnItemSelectedListener false
            }
            // A new fragment instance is built on every selection, so no fragment is reused
            // between visits to a tab.
            showFragment(
                when (item.itemId) {
                    R.id.nav_nodes -> NodeFragment()
                    R.id.nav_plans -> PlanFragment()
                    R.id.nav_profile -> ProfileFragment()
                    else -> HomeFragment()
                }
            )
            true
        }

        // Runs only on a fresh start, because after recreation the fragment manager restores the
        // last fragment itself. Repeating the selection, update check or attribution then would
        // duplicate them.
        if (savedInstanceState == null) {
            binding.bottomNav.selectedItemId = R.id.nav_home
            UpdateChecker.autoCheck(this)
            reportAttribution()
        }
    }

    /** 安装归因：上报设备 ID，后端返回邀请人时暂存 */
    private fun reportAttribution() {
        if (Session.attributionReported) return
        // The flag is set before the request is sent, so a failed request is not retried while the
        // flag stays set.
        Session.attributionReported = true
        val deviceId = Session.deviceId
        ApiClient.api.attribution(mapOf("device_id" to deviceId))
            .enqueue(object : Callback<ApiResponse<AttributionResult>> {
                override fun onResponse(
                    call: Call<ApiResponse<AttributionResult>>,
                    response: Response<ApiResponse<AttributionResult>>
                ) {
                    // A missing body, data or referrer becomes 0. Only a positive referrer is
                    // stored; zero or negative leaves pendingReferrer untouched.
                    val refer = response.body()?.data?.referrer ?: 0
                    if (refer > 0) Session.pendingReferrer = refer
                }

                override fun onFailure(call: Call<ApiResponse<AttributionResult>>, t: Throwable) {
                    // 忽略
                }
            })
    }

    /** 供子页面切换 Tab */
    fun switchTab(tabId: Int) {
        // Setting selectedItemId fires the listener in onCreate, so the login check and fragment
        // swap apply here too.
        binding.bottomNav.selectedItemId = tabId
    }

    private fun showFragment(fragment: Fragment) {
        // No back-stack entry is added, so Back leaves the activity instead of returning to the
        // previous tab.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragmentContainer, fragment)
            .commit()
    }
}
