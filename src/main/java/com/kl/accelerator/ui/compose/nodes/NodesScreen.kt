/*
 * Loads the server's node list once and shows it sorted, then measures each node itself and shows
 * the list again with the measured delays. The list lives only in this screen's remembered state.
 * A tap writes the choice into Session, turns automatic mode off and goes back to the previous
 * destination.
 */
package com.kl.accelerator.ui.compose.nodes

import android.widget.Toast
import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.kl.accelerator.Session
import com.kl.accelerator.data.ApiClient
import com.kl.accelerator.data.NodePing
import com.kl.accelerator.model.Node
import com.kl.accelerator.ui.sortNodes
import com.kl.accelerator.ui.compose.components.flagOf
import com.kl.accelerator.ui.compose.theme.primaryBlue
import com.kl.accelerator.ui.compose.theme.textSecondary
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Nodes tab: the server's nodes, online first, then by measured delay; a tap chooses one. */
@Composable
fun NodesScreen() {
    val context = LocalContext.current
    val backDispatcher = LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher
    var nodes by remember { mutableStateOf<List<Node>>(emptyList()) }

    LaunchedEffect(Unit) {
        // Network and ping work run on the IO dispatcher. Any exception, or a null body, data or
        // node list, ends the effect and leaves the list empty.
        val list = withContext(Dispatchers.IO) {
            runCatching { ApiClient.api.nodeList().execute().body()?.data?.nodes }.getOrNull()
        } ?: return@LaunchedEffect
        // Shown at once with the server's delays, then again once every node is measured.
        nodes = sortNodes(list)
        // Pings run one after another inside a single IO block, so the second sort appears only
        // after every node has answered or failed.
        nodes = sortNodes(withContext(Dispatchers.IO) {
            list.map { node ->
                val d = NodePing.ping(node.host, node.port)
                // A positive result replaces the server's delay, so 35 gives 35ms; zero or less
                // keeps the server's value. copy builds a new node, so the first list stays
                // unchanged.
                if (d > 0) node.copy(delay_ms = d) else node
            }
        })
    }

    Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
        Text("节点", style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(12.dp))
        LazyColumn(contentPadding = PaddingValues(bottom = 57.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // Node ids are the item keys, so they must be unique within a list. The keys also let
            // rows keep their identity when the second sort reorders them.
            items(nodes, key = { it.id }) { node ->
                Surface(
                    modifier = Modifier.fillMaxWidth().clickable {
                        // Session is written before navigating back, so the screen shown next
                        // already sees the new node and mode.
                        Session.selectedNodeId = node.id
                        Session.autoMode = false
                        Toast.makeText(context, "已选择：${node.name}", Toast.LENGTH_SHORT).show()
                        // Home is the start destination under this tab, so back returns there.
                        backDispatcher?.onBackPressed()
                    },
                    shape = RoundedCornerShape(12.dp),
                    color = MaterialTheme.colorScheme.surface,
                ) {
                    Row(modifier = Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text(flagOf(node.country), style = MaterialTheme.typography.titleLarge)
                        Spacer(Modifier.width(10.dp))
                        Column(modifier = Modifier.weight(1f)) {
                            // A blank name falls back to the non-blank parts of country and city,
                            // so no stray space appears when one of them is missing.
                            Text(node.name.ifBlank { listOf(node.country, node.city).filter { it.isNotBlank() }.joinToString(" ") }, fontWeight = FontWeight.SemiBold)
                            // Joins only the non-blank fields; if all three are blank, a fixed
                            // fallback text shows.
                            Text(
                                listOf(node.country, node.region, node.isp).filter { it.isNotBlank() }.joinToString(" ").ifBlank { "节点线路" },
                                color = textSecondary, style = MaterialTheme.typography.bodySmall,
                            )
                        }
                        Text(
                            when {
                                // Offline is tested first, so an offline node never shows a delay.
                                // An online node without a positive delay shows the online text.
                                node.is_online == 0 -> "离线"
                                node.delay_ms > 0 -> "${node.delay_ms}ms"
                                else -> "在线"
                            },
                            color = if (node.is_online == 0) textSecondary else primaryBlue,
                        )
                    }
                }
            }
        }
    }
}
