/*
 * Holds the home screen's state as flows: the node list, the active plan, the VPN running flag,
 * traffic counters, auto/manual mode and a connecting flag. One-time UI events go out through a
 * shared flow. VpnController listeners registered in init keep the VPN flag and the counters
 * current. refresh() loads nodes, then pings them in the background, and loads plans. A connect
 * click runs a chain of checks, fetches the node config into pendingConfig and emits
 * RequestVpnPrepare. connect() must then be called to start the VPN with that stored config.
 */
package com.kl.accelerator.ui.compose.home

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.kl.accelerator.BuildConfig
import com.kl.accelerator.Session
import com.kl.accelerator.data.ApiClient
import com.kl.accelerator.data.NodePing
import com.kl.accelerator.model.Node
import com.kl.accelerator.model.NodeConfig
import com.kl.accelerator.model.UserPlan
import com.kl.accelerator.vpn.VpnController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

class HomeViewModel(application: Application) : AndroidViewModel(application) {

    private val appContext = application.applicationContext

    private val _nodes = MutableStateFlow<List<Node>>(emptyList())
    val nodes: StateFlow<List<Node>> = _nodes.asStateFlow()

    private val _currentPlan = MutableStateFlow<UserPlan?>(null)
    val currentPlan: StateFlow<UserPlan?> = _currentPlan.asStateFlow()

    /**
     * Seeded from the controller's current state, so a screen opened while the VPN already runs
     * starts correct; the state listener keeps it current after that.
     */
    private val _vpnRunning = MutableStateFlow(VpnController.isRunning())
    val vpnRunning: StateFlow<Boolean> = _vpnRunning.asStateFlow()

    private val _upload = MutableStateFlow(0L)
    val upload: StateFlow<Long> = _upload.asStateFlow()
    private val _download = MutableStateFlow(0L)
    val download: StateFlow<Long> = _download.asStateFlow()

    // true=自动选择 false=手选
    private val _autoMode = MutableStateFlow(Session.autoMode)
    val autoMode: StateFlow<Boolean> = _autoMode.asStateFlow()

    private val _connecting = MutableStateFlow(false)
    val connecting: StateFlow<Boolean> = _connecting.asStateFlow()

    // 一次性事件
    private val _events = MutableSharedFlow<HomeEvent>()
    val events: SharedFlow<HomeEvent> = _events.asSharedFlow()

    /**
     * Written only by fetchConfigAndConnect and read by connect(); it is never cleared, so a later
     * connect() reuses the last fetched config.
     */
    private var pendingConfig: NodeConfig? = null

    init {
        VpnController.setStateListener { running ->
            _vpnRunning.value = running
            // Counters are zeroed on stop so the screen does not show stale traffic after a
            // disconnect.
            if (!running) {
                _upload.value = 0L
                _download.value = 0L
            }
        }
        VpnController.setTrafficListener { up, down ->
            _upload.value = up
            _download.value = down
        }
    }

    fun refresh() {
        _autoMode.value = Session.autoMode
        loadNodes()
        loadPlans()
    }

    fun toggleMode() {
        _autoMode.value = !_autoMode.value
        // Persisted to Session so the next refresh() reads the same mode back.
        Session.autoMode = _autoMode.value
    }

    private fun loadNodes() {
        viewModelScope.launch {
            val resp = withContext(Dispatchers.IO) {
                try { ApiClient.api.nodeList().execute() } catch (_: Throwable) { null }
            }
            // A failed call, an exception or a missing payload leaves the previous list in place
            // and skips pinging.
            val list = resp?.body()?.data?.nodes ?: return@launch
            _nodes.value = list
            // 后台测延迟
            measureLatency(list)
        }
    }

    private fun measureLatency(list: List<Node>) {
        viewModelScope.launch(Dispatchers.IO) {
            val updated = list.map { n ->
                val d = NodePing.ping(n.host, n.port)
                // A non-positive ping result keeps the node's existing delay_ms. The whole list is
                // published once, after every node has been pinged in turn.
                if (d > 0) n.copy(delay_ms = d) else n
            }
            _nodes.value = updated
        }
    }

    private fun loadPlans() {
        viewModelScope.launch {
            val resp = withContext(Dispatchers.IO) {
                try { ApiClient.api.myPlans().execute() } catch (_: Throwable) { null }
            }
            // On failure the plan list is empty, so currentPlan becomes null and no longer blocks
            // connecting.
            val plans = resp?.body()?.data?.plans ?: emptyList()
            _currentPlan.value = plans.firstOrNull { it.active == 1 && it.expired == 0 }
        }
    }

    /** 按当前模式解析要连接的节点 */
    fun resolveNode(): Node? {
        val list = _nodes.value
        if (list.isEmpty()) return null
        // In manual mode, a selected id that is not in the list falls through to automatic choice.
        if (!_autoMode.value) {
            val sel = Session.selectedNodeId
            list.firstOrNull { it.id == sel }?.let { return it }
        }
        // 自动：在线 + 延迟正值最低
        return list
            .filter { it.is_online == 1 && it.delay_ms > 0 }
            .minByOrNull { it.delay_ms }
            ?: list.firstOrNull { it.is_online == 1 }
    }

    fun onConnectClicked() {
        // The same button disconnects when the VPN is running, before any login or plan checks.
        if (VpnController.isRunning()) {
            VpnController.disconnect(appContext)
            return
        }
        if (!Session.isLoggedIn()) {
            viewModelScope.launch { _events.emit(HomeEvent.ShowLogin) }
            return
        }
        val plan = _currentPlan.value
        // A null plan does not block; only a known plan with exhausted traffic does.
        if (plan != null && plan.traffic_exhausted == 1) {
            viewModelScope.launch { _events.emit(HomeEvent.ShowExhausted) }
            return
        }
        // Ignores clicks while a config request is still in flight.
        if (_connecting.value) return
        val node = resolveNode()
        if (node == null) {
            viewModelScope.launch { _events.emit(HomeEvent.ShowToast("暂无可用节点，请先购买套餐")) }
            return
        }
        fetchConfigAndConnect(node)
    }

    private fun fetchConfigAndConnect(node: Node) {
        _connecting.value = true
        viewModelScope.launch {
            val resp = withContext(Dispatchers.IO) {
                try {
                    ApiClient.api.nodeConfig(
                        node.id, Session.deviceId, Session.deviceName, Session.deviceType, BuildConfig.VERSION_NAME
                    ).execute()
                } catch (_: Throwable) { null }
            }
            // Reset before either outcome is handled, so a failure also re-enables connecting.
            _connecting.value = false
            val body = resp?.body()
            if (body != null && body.isSuccess && body.data != null) {
                pendingConfig = body.data
                _events.emit(HomeEvent.RequestVpnPrepare)
            } else {
                val msg = body?.msg ?: "获取节点配置失败"
                _events.emit(HomeEvent.ShowToast(msg))
            }
        }
    }

    /** 使用已获取的节点配置建立 VPN 连接 */
    fun connect() {
        // Does nothing until a config has been fetched.
        val cfg = pendingConfig ?: return
        VpnController.setNode(cfg)
        VpnController.connect(appContext)
    }
}
