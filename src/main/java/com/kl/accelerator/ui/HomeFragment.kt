/*
 * Drives the home screen of a VPN accelerator. It shows the user header, the active plan's traffic
 * and expiry, the node that would be used, and live upload and download speed, and it starts or
 * stops the VPN. Each resume reloads nodes and plans through ApiClient, then pings the nodes on a
 * worker thread and posts the results back to the main thread. A connect tap passes login,
 * exhausted-traffic, loading and in-flight guards, fetches a NodeConfig, holds it in pendingConfig
 * while VPN permission is obtained, then hands it to VpnController. Async callbacks test _binding
 * so results arriving after the view is destroyed are dropped.
 */
package com.kl.accelerator.ui

import android.app.Activity
import android.content.Intent
import android.net.VpnService
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.kl.accelerator.R
import com.kl.accelerator.Session
import com.kl.accelerator.data.ApiClient
import com.kl.accelerator.data.NodePing
import com.kl.accelerator.databinding.FragmentHomeBinding
import com.kl.accelerator.model.ApiResponse
import com.kl.accelerator.model.Node
import com.kl.accelerator.model.NodeConfig
import com.kl.accelerator.model.NodeList
import com.kl.accelerator.model.UserPlan
import com.kl.accelerator.model.UserPlanList
import com.kl.accelerator.vpn.VpnController
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HomeFragment : Fragment() {

    private var _binding: FragmentHomeBinding? = null
    /**
     * Throws outside the onCreateView to onDestroyView window, which is why callbacks check
     * _binding instead.
     */
    private val binding get() = _binding!!

    private var nodes: List<Node> = emptyList()
    /**
     * Kept across the VPN permission round trip so the activity-result callback can connect with
     * it.
     */
    private var pendingConfig: NodeConfig? = null
    /**
     * True while a config request is in flight, so repeated taps cannot start a second request.
     */
    private var connecting = false
    /**
     * Connect taps are ignored while this is set; both callbacks clear it, on success or failure.
     */
    private var loadingNodes = false
    /**
     * Stays null when plans failed to load or none is active, and then the exhausted-traffic check
     * is skipped.
     */
    private var currentPlan: UserPlan? = null

    /**
     * Read live from Session, so a toggle takes effect on the next refresh with no local copy to
     * sync.
     */
    private val autoMode: Boolean get() = Session.autoMode

    /**
     * VpnController may call this after the view is gone, so it tests _binding rather than
     * touching binding, which would throw.
     */
    private val trafficListener: (Long, Long) -> Unit = { up, down ->
        if (_binding != null) {
            binding.tvUpload.text = formatSpeed(up)
            binding.tvDownload.text = formatSpeed(down)
        }
    }

    /**
     * Registered as a property initializer because the Activity Result API requires registration
     * before the fragment is started.
     */
    private val vpnPrepareLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                doConnectAfterPrepare()
            } else {
                Toast.makeText(requireContext(), "需要授予 VPN 权限才能加速", Toast.LENGTH_SHORT).show()
            }
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentHomeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Both listeners are cleared in onDestroyView so VpnController keeps no reference to a
        // destroyed binding.
        VpnController.setStateListener { running -> onVpnStateChanged(running) }
        VpnController.setTrafficListener(trafficListener)
        updateModeUI()

        binding.btnConnect.setOnClickListener { onConnectClicked() }
        binding.nodeSelector.setOnClickListener { openNodeList() }
        binding.tvSwitchMode.setOnClickListener {
            // The mode decides which node resolveNode returns, so the node line is redrawn along
            // with the mode text.
            Session.autoMode = !Session.autoMode
            updateModeUI()
            refreshSelectedNodeDisplay()
        }
    }

    override fun onResume() {
        super.onResume()
        updateHeader()
        loadNodes()
        loadPlans()
        // Syncs the button and labels with the real VPN state, which may have changed while
        // paused.
        onVpnStateChanged(VpnController.isRunning())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        VpnController.setStateListener(null)
        VpnController.setTrafficListener(null)
        _binding = null
    }

    private fun updateModeUI() {
        if (autoMode) {
            binding.tvModeTitle.text = "智能加速"
            binding.tvModeDesc.text = "自动匹配最低延迟节点"
        } else {
            binding.tvModeTitle.text = "自定义节点"
            binding.tvModeDesc.text = "使用手动选择的节点"
        }
    }

    private fun updateHeader() {
        val user = Session.user
        if (user != null && Session.isLoggedIn()) {
            // The username's first character, uppercased, with a fixed fallback when the name is
            // empty.
            binding.tvAvatar.text = (user.username.firstOrNull()?.toString() ?: "用").uppercase()
            binding.tvGreeting.text = "你好，${user.username}"
            // Two decimals, so a balance of 12.5 shows as 12.50.
            binding.tvBalance.text = "余额 ¥${String.format("%.2f", user.balance)}"
            binding.tvSubInfo.text = if (user.title.isNotEmpty()) "已登录 · ${user.title}" else "已登录"
        } else {
            binding.tvAvatar.text = "游"
            binding.tvGreeting.text = "你好，请登录"
            binding.tvBalance.text = "余额 ¥0.00"
            binding.tvSubInfo.text = "登录后开始加速"
        }
    }

    private fun loadNodes() {
        loadingNodes = true
        ApiClient.api.nodeList().enqueue(object : Callback<ApiResponse<NodeList>> {
            override fun onResponse(call: Call<ApiResponse<NodeList>>, response: Response<ApiResponse<NodeList>>) {
                loadingNodes = false
                // loadingNodes is already cleared here, so a destroyed view never leaves connect
                // taps blocked.
                if (_binding == null) return
                // A missing body or node list keeps the previous nodes.
                val list = response.body()?.data?.nodes ?: return
                nodes = list
                refreshSelectedNodeDisplay()
                // Nodes are shown first with server delays, then redrawn once local pings finish.
                measureLatency()
            }
            override fun onFailure(call: Call<ApiResponse<NodeList>>, t: Throwable) {
                loadingNodes = false
            }
        })
    }

    private fun measureLatency() {
        // The worker thread works on this fixed list even if nodes is replaced meanwhile.
        val snapshot = nodes
        if (snapshot.isEmpty()) return
        Thread {
            val updated = snapshot.map { node ->
                val ms = NodePing.ping(node.host, node.port)
                if (ms > 0) node.copy(delay_ms = ms) else node
            }
            // Runs on the main thread; if the view is already gone, view is null and the update is
            // skipped.
            view?.post {
                if (_binding == null) return@post
                nodes = updated
                refreshSelectedNodeDisplay()
            }
        }.start()
    }

    /** 获取当前套餐流量信息并刷新 UI */
    private fun loadPlans() {
        ApiClient.api.myPlans().enqueue(object : Callback<ApiResponse<UserPlanList>> {
            override fun onResponse(call: Call<ApiResponse<UserPlanList>>, response: Response<ApiResponse<UserPlanList>>) {
                if (_binding == null) return
                // The first plan with active == 1 and expired == 0 wins; other plans are ignored.
                val activePlan = response.body()?.data?.plans?.firstOrNull { it.active == 1 && it.expired == 0 }
                currentPlan = activePlan
                if (activePlan != null) {
                    applyPlan(activePlan)
                } else {
                    binding.tvTrafficInfo.text = "暂无生效套餐"
                    binding.pbTraffic.progress = 0
                    binding.tvPlanExpiry.text = "到期时间：--"
                }
            }
            // A failed request leaves the previous currentPlan and its display unchanged.
            override fun onFailure(call: Call<ApiResponse<UserPlanList>>, t: Throwable) { /* ignore */ }
        })
    }

    private fun applyPlan(plan: UserPlan) {
        // Unlimited plans get fixed text and an empty bar instead of byte counts.
        if (plan.traffic_type == "unlimited") {
            binding.tvTrafficInfo.text = "剩余 不限 / 不限"
            binding.pbTraffic.progress = 0
        } else {
            val remainStr = formatGb(plan.traffic_remain_gb)
            val totalStr  = formatGb(plan.traffic_total_gb)
            binding.tvTrafficInfo.text = "剩余 $remainStr / 共 $totalStr"
            // The percentage is truncated, then clamped, so 104.7 gives 100 and -3.2 gives 0.
            binding.pbTraffic.progress = plan.traffic_percent.toInt().coerceIn(0, 100)
        }
        // 到期时间
        val expiryText = when {
            plan.expired_at.isBlank() -> "到期时间：--"
            // A value starting with 2099 gets its own label; any other non-blank value is cut to
            // its first ten characters.
            plan.expired_at.startsWith("2099") -> "到期时间：永久有效"
            else -> "到期时间：${plan.expired_at.substring(0, 10)}"
        }
        binding.tvPlanExpiry.text = expiryText
    }

    /**
     * Offers RechargeActivity; the blocked connect attempt is not retried afterwards.
     */
    private fun showExhaustedDialog() {
        AlertDialog.Builder(requireContext())
            .setTitle("流量已用完")
            .setMessage("您的套餐流量已用完，请充值或更换新套餐后继续使用")
            .setPositiveButton("去充值") { _, _ ->
                startActivity(Intent(requireContext(), RechargeActivity::class.java))
            }
            .setNegativeButton("取消", null)
            .show()
    }



    private fun refreshSelectedNodeDisplay() {
        val node = resolveNode()
        if (node != null) {
            // Falls back to country and city, trimmed so a missing part leaves no stray space.
            val displayName = node.name.ifBlank {
                "${node.country} ${node.city}".trim()
            }
            binding.tvNodeName.text = if (autoMode) "智能加速 · $displayName"
            else "当前线路：$displayName"
            binding.tvNodeStatus.text = if (node.is_online == 1) "在线" else "离线"
            // Blank when neither the server nor the ping gave a positive delay.
            binding.tvNodeDelay.text = if (node.delay_ms > 0) "${node.delay_ms}ms" else ""
        } else {
            binding.tvNodeName.text = if (autoMode) "智能加速" else "当前线路：未选择"
            binding.tvNodeStatus.text = "暂无可用节点"
            binding.tvNodeDelay.text = ""
        }
    }

    /** 返回要连接的节点（智能模式选延迟最低，自定义用选中节点） */
    private fun resolveNode(): Node? {
        if (nodes.isEmpty()) return null
        // In custom mode a selected id still in the list wins even if that node is offline; a
        // stale id falls through to the automatic choice.
        if (!autoMode) {
            val sel = nodes.firstOrNull { it.id == Session.selectedNodeId }
            if (sel != null) return sel
        }
        // Lowest positive delay among online nodes, so online delays 80, 0 and 45 pick the 45
        // node; with no measured delay, the first online node; with none online, null.
        return nodes.filter { it.is_online == 1 && it.delay_ms > 0 }
            .minByOrNull { it.delay_ms }
            ?: nodes.firstOrNull { it.is_online == 1 }
    }

    private fun onConnectClicked() {
        // The button toggles: a running VPN is disconnected with none of the checks below.
        if (VpnController.isRunning()) {
            VpnController.disconnect(requireContext()); return
        }
        if (!Session.isLoggedIn()) { showLoginDialog(); return }
        // 流量检测
        val plan = currentPlan
        // Only a loaded plan flagged with traffic_exhausted == 1 blocks; an unknown plan passes.
        if (plan != null && plan.traffic_exhausted == 1) {
            showExhaustedDialog(); return
        }
        if (loadingNodes) return
        if (connecting) return
        val node = resolveNode()
        if (node == null) {
            Toast.makeText(requireContext(), "暂无可用节点，请先购买套餐", Toast.LENGTH_SHORT).show()
            return
        }
        fetchConfigAndConnect(node)
    }

    private fun showLoginDialog() {
        AlertDialog.Builder(requireContext())
            .setTitle("登录提示")
            .setMessage("您还未登录，登录后即可使用加速服务")
            .setPositiveButton("登录/注册") { _, _ ->
                startActivity(Intent(requireContext(), LoginActivity::class.java))
            }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun fetchConfigAndConnect(node: Node) {
        // The flag and disabled button are both reset in each callback.
        connecting = true
        binding.btnConnect.isEnabled = false
        ApiClient.api.nodeConfig(node.id, Session.deviceId, Session.deviceName, Session.deviceType)
            .enqueue(object : Callback<ApiResponse<NodeConfig>> {
                override fun onResponse(call: Call<ApiResponse<NodeConfig>>, response: Response<ApiResponse<NodeConfig>>) {
                    // Cleared before the binding check so a destroyed view cannot leave connecting
                    // stuck at true.
                    connecting = false
                    if (_binding == null) return
                    binding.btnConnect.isEnabled = true
                    val body = response.body()
                    val cfg = body?.data
                    // Needs a body, isSuccess and data; otherwise the server's msg is shown, or
                    // default text when the body is missing.
                    if (body != null && body.isSuccess && cfg != null) {
                        pendingConfig = cfg; requestVpnPermission()
                    } else {
                        Toast.makeText(requireContext(), body?.msg ?: "获取节点配置失败", Toast.LENGTH_SHORT).show()
                    }
                }
                override fun onFailure(call: Call<ApiResponse<NodeConfig>>, t: Throwable) {
                    connecting = false
                    if (_binding == null) return
                    binding.btnConnect.isEnabled = true
                    Toast.makeText(requireContext(), "网络错误：${t.message}", Toast.LENGTH_SHORT).show()
                }
            })
    }

    private fun requestVpnPermission() {
        // VpnService.prepare returns null when permission is already granted, so the connection
        // starts without a dialog.
        val intent = VpnService.prepare(requireContext())
        if (intent != null) vpnPrepareLauncher.launch(intent)
        else doConnectAfterPrepare()
    }

    private fun doConnectAfterPrepare() {
        // pendingConfig is not cleared after use, so a later grant connects with the last fetched
        // config.
        val cfg = pendingConfig ?: return
        VpnController.setNode(cfg)
        VpnController.connect(requireContext())
    }

    private fun onVpnStateChanged(running: Boolean) {
        if (_binding == null) return
        binding.btnConnect.background = requireContext().getDrawable(
            if (running) R.drawable.bg_connect_on else R.drawable.bg_connect
        )
        binding.tvStatus.text = if (running) "已连接" else "未连接"
        // While stopped, the node's online state is shown instead; the disconnected label appears
        // only when no node resolves.
        binding.tvNodeStatus.text = if (running) "已连接" else (resolveNode()?.let { if (it.is_online == 1) "在线" else "离线" } ?: "未连接")
        // Clears speeds so stale numbers don't remain after a disconnect.
        if (!running) { binding.tvUpload.text = "--"; binding.tvDownload.text = "--" }
    }

    /**
     * Switches a tab in MainActivity instead of opening a screen; does nothing under any other
     * host activity.
     */
    private fun openNodeList() {
        (activity as? MainActivity)?.switchTab(R.id.nav_nodes)
    }
}

/**
 * From 1024 GB the value is shown in TB with two decimals: 1536.0 gives 1.50 TB, while 20.0 gives
 * 20.0 GB.
 */
internal fun formatGb(gb: Double): String {
    return if (gb >= 1024) "${String.format("%.2f", gb / 1024)} TB"
    else "${String.format("%.1f", gb)} GB"
}

/**
 * Binary thresholds: 1572864 gives 1.5 MB/s, 3072 gives 3 KB/s, and anything under 1024 stays in
 * B/s.
 */
internal fun formatSpeed(bytes: Long): String = when {
    bytes >= 1024 * 1024 -> "${"%.1f".format(bytes / 1024.0 / 1024.0)} MB/s"
    bytes >= 1024        -> "${"%.0f".format(bytes / 1024.0)} KB/s"
    else                 -> "$bytes B/s"
}
