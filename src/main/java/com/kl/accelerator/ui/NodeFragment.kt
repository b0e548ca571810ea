/*
 * Shows the node tab: it fetches nodes, renders them sorted at once, then pings each node on a
 * background thread and renders again with the measured delays. Both results can arrive after the
 * view is gone, so _binding is cleared in onDestroyView and checked before the UI is touched.
 * Picking a node stores it in Session, turns off auto mode and sends the user to the home tab.
 */
package com.kl.accelerator.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.kl.accelerator.R
import com.kl.accelerator.Session
import com.kl.accelerator.adapter.NodeAdapter
import com.kl.accelerator.data.ApiClient
import com.kl.accelerator.data.NodePing
import com.kl.accelerator.databinding.FragmentNodesBinding
import com.kl.accelerator.model.ApiResponse
import com.kl.accelerator.model.Node
import com.kl.accelerator.model.NodeList
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 节点 Tab：节点列表，按在线状态与测速结果排序。
 */
class NodeFragment : Fragment() {

    private var _binding: FragmentNodesBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView, so code reached from async callbacks must
     * check _binding first.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentNodesBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.rvNodes.layoutManager = LinearLayoutManager(requireContext())
        load()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the reference to the destroyed view, and the null value tells pending callbacks
        // that the view is gone.
        _binding = null
    }

    private fun load() {
        ApiClient.api.nodeList().enqueue(object : Callback<ApiResponse<NodeList>> {
            override fun onResponse(
                call: Call<ApiResponse<NodeList>>,
                response: Response<ApiResponse<NodeList>>
            ) {
                // An error response or a missing field yields an empty list, which renders nothing
                // and skips pinging.
                val nodes = response.body()?.data?.nodes ?: emptyList()
                render(nodes)
                measureLatency(nodes)
            }

            override fun onFailure(call: Call<ApiResponse<NodeList>>, t: Throwable) {
                // 视图已销毁（如已切换 Tab）时不再提示
                if (_binding == null) return
                Toast.makeText(requireContext(), "网络错误：${t.message}", Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun render(nodes: List<Node>) {
        // 视图已销毁（如测速期间切换了 Tab）时不再刷新
        if (_binding == null) return
        // Swaps in a whole new adapter on each call, so the second call shows the same nodes
        // re-sorted by measured delay.
        binding.rvNodes.adapter = NodeAdapter(sortNodes(nodes)) { node ->
            Session.selectedNodeId = node.id
            // Choosing a node by hand switches off automatic selection.
            Session.autoMode = false
            Toast.makeText(requireContext(), "已选择：${node.name}", Toast.LENGTH_SHORT).show()
            (activity as? MainActivity)?.switchTab(R.id.nav_home)
        }
    }

    private fun measureLatency(nodes: List<Node>) {
        if (nodes.isEmpty()) return
        // All pings run one after another on this single thread, so the wait is the sum of every
        // node's ping.
        Thread {
            val measured = nodes.map { node ->
                val d = NodePing.ping(node.host, node.port)
                // A non-positive result keeps the delay_ms that came from the server.
                if (d > 0) node.copy(delay_ms = d) else node
            }
            // activity is null once the fragment is detached, and then no render is posted.
            activity?.runOnUiThread { render(measured) }
        }.start()
    }
}

/**
 * Sorts by three keys in turn: online first, then online nodes with a positive delay, then
 * ascending delay with non-positive delays last. For example, A online 40 ms, B online 0, and C
 * offline 10 ms give keys (0,0,40), (0,1,MAX) and (1,1,10), so the order is A, B, C. Ties keep
 * input order.
 */
internal fun sortNodes(list: List<Node>): List<Node> =
    list.sortedWith(
        compareBy(
            { if (it.is_online == 1) 0 else 1 },
            { if (it.is_online == 1 && it.delay_ms > 0) 0 else 1 },
            { if (it.delay_ms > 0) it.delay_ms else Int.MAX_VALUE }
        )
    )
