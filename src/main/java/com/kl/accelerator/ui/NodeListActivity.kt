/*
 * Standalone screen that lists nodes. It fetches nodes, renders them with the shared sortNodes,
 * then pings each node on a background thread and renders again with the measured delays. Tapping
 * a node saves it as selected in Session and closes the screen. Unlike the node tab, it leaves
 * auto mode unchanged.
 */
package com.kl.accelerator.ui

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.kl.accelerator.Session
import com.kl.accelerator.adapter.NodeAdapter
import com.kl.accelerator.data.ApiClient
import com.kl.accelerator.data.NodePing
import com.kl.accelerator.databinding.ActivityNodesBinding
import com.kl.accelerator.model.ApiResponse
import com.kl.accelerator.model.Node
import com.kl.accelerator.model.NodeList
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NodeListActivity : AppCompatActivity() {

    private lateinit var binding: ActivityNodesBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityNodesBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.rvNodes.layoutManager = LinearLayoutManager(this)
        load()
    }

    private fun load() {
        ApiClient.api.nodeList().enqueue(object : Callback<ApiResponse<NodeList>> {
            override fun onResponse(
                call: Call<ApiResponse<NodeList>>,
                response: Response<ApiResponse<NodeList>>
            ) {
                // An error response or a missing field gives an empty list, so nothing is shown
                // and no pings run.
                val nodes = response.body()?.data?.nodes ?: emptyList()
                render(nodes)
                measureLatency(nodes)
            }

            override fun onFailure(call: Call<ApiResponse<NodeList>>, t: Throwable) {
                Toast.makeText(this@NodeListActivity, "网络错误：${t.message}", Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun render(nodes: List<Node>) {
        // Called once after loading and again after pinging, and each call replaces the adapter
        // with a freshly sorted list.
        binding.rvNodes.adapter = NodeAdapter(sortNodes(nodes)) { node ->
            Session.selectedNodeId = node.id
            Toast.makeText(this, "已选择：${node.name}", Toast.LENGTH_SHORT).show()
            // Closing returns to whichever screen opened this one, with the choice already stored
            // in Session.
            finish()
        }
    }

    /** 测速后用测速结果重排 */
    private fun measureLatency(nodes: List<Node>) {
        if (nodes.isEmpty()) return
        Thread {
            // Pings run sequentially on one thread, and a node whose result is not positive keeps
            // its server delay_ms.
            val measured = nodes.map { node ->
                val d = NodePing.ping(node.host, node.port)
                if (d > 0) node.copy(delay_ms = d) else node
            }
            // The adapter has to be set on the main thread, so the re-render is posted back there.
            runOnUiThread { render(measured) }
        }.start()
    }
}
