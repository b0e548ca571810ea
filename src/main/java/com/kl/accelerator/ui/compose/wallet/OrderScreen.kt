/*
 * Shows the user's orders as a scrolling list of cards, using data from OrderViewModel.
 * OrderScreen asks the model to load once, then collects its orders StateFlow, so new emissions
 * recompose the list. Each order is drawn by OrderCard, which looks up its status code in
 * STATUS_MAP for a label and badge colour.
 */
package com.kl.accelerator.ui.compose.wallet

import android.app.Activity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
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
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.kl.accelerator.model.Order
import com.kl.accelerator.ui.compose.components.AppTopBar
import com.kl.accelerator.ui.compose.components.PageContainer
import com.kl.accelerator.ui.compose.theme.primaryBlue
import com.kl.accelerator.ui.compose.theme.textSecondary
import java.util.Locale

// Order status code -> (label, badge colour)
private val STATUS_MAP = mapOf(
    0 to ("待付款" to Color(0xFF92400E)),
    1 to ("已支付" to Color(0xFF166534)),
    2 to ("已取消" to Color(0xFF475569)),
    3 to ("退款中" to Color(0xFF6D28D9)),
    4 to ("已退款" to Color(0xFF7E22CE)),
)

@Composable
fun OrderScreen(model: OrderViewModel = viewModel()) {
    // Keyed on Unit, so load runs once when the screen enters composition, not on every
    // recomposition. It runs again if the screen leaves composition and comes back.
    LaunchedEffect(Unit) { model.load() }
    val context = LocalContext.current
    val orders by model.orders.collectAsState()

    // The back action finishes the host only when the context is an Activity. Otherwise the cast
    // yields null and the tap does nothing.
    PageContainer(
        topBar = { AppTopBar("我的订单", { (context as? Activity)?.finish() }) }
    ) {
        if (orders.isEmpty()) {
            Text("暂无订单", color = textSecondary, style = MaterialTheme.typography.bodyMedium)
        } else {
            LazyColumn(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // Keying by order_no keeps each item's state tied to its order when the list
                // changes. LazyColumn throws if two orders share the same order_no.
                items(orders, key = { it.order_no }) { order ->
                    OrderCard(order)
                }
            }
        }
    }
}

@Composable
private fun OrderCard(order: Order) {
    // Codes missing from the map, such as 5, get a fallback label in the same grey used for code
    // 2.
    val status = STATUS_MAP[order.status] ?: ("未知" to Color(0xFF475569))
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        color = MaterialTheme.colorScheme.surface,
        shadowElevation = 1.dp
    ) {
        Column(modifier = Modifier.padding(14.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) lets the plan name take the leftover width, which pushes the price to
                // the right edge.
                Text(order.plan_name, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
                // Always shows two decimals, so 12.5 becomes "12.50". Because the default locale
                // is used, some locales print "12,50".
                Text("¥" + String.format(Locale.getDefault(),"%.2f", order.amount), style = MaterialTheme.typography.titleMedium, color = primaryBlue, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.height(6.dp))
            Text(order.order_no, style = MaterialTheme.typography.bodySmall, color = textSecondary)
            Spacer(Modifier.height(6.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The badge background is the status colour at 12% alpha, and the label uses the
                // same colour at full strength.
                Surface(shape = RoundedCornerShape(6.dp), color = status.second.copy(alpha = 0.12f)) {
                    Text(
                        status.first,
                        style = MaterialTheme.typography.labelSmall,
                        color = status.second,
                        modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
                    )
                }
                Spacer(Modifier.width(8.dp))
                // created_at is shown exactly as received, with no parsing or reformatting.
                Text(order.created_at, style = MaterialTheme.typography.bodySmall, color = textSecondary)
            }
        }
    }
}
