/*
 * Shows the plan purchase page. PlansScreen reads three state flows from PlansViewModel: the
 * plans, the selected billing period and the trial text. It calls load once, then draws an
 * optional trial banner, three period tabs that call selectPeriod, and a lazy list built from
 * whatever filteredPlans returns. Each PlanCard's buy button starts ConfirmOrderActivity, passing
 * the plan's fields as extras. PlanCard picks a gradient-bordered or shadowed frame from the
 * highlight tag, highlightTagColors picks the tag colours by keyword, and formatPrice and
 * formatTraffic turn numbers into display text.
 */
package com.kl.accelerator.ui.compose.plans

import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.kl.accelerator.model.Plan
import com.kl.accelerator.ui.ConfirmOrderActivity
import com.kl.accelerator.ui.compose.theme.dangerRed
import com.kl.accelerator.ui.compose.theme.iconBg
import com.kl.accelerator.ui.compose.theme.infoBg
import com.kl.accelerator.ui.compose.theme.infoText
import com.kl.accelerator.ui.compose.theme.primaryBlue
import com.kl.accelerator.ui.compose.theme.recommendEnd
import com.kl.accelerator.ui.compose.theme.recommendStart
import com.kl.accelerator.ui.compose.theme.secondaryCyan
import com.kl.accelerator.ui.compose.theme.successGreen
import com.kl.accelerator.ui.compose.theme.tagBg
import com.kl.accelerator.ui.compose.theme.tagText
import com.kl.accelerator.ui.compose.theme.textHint
import com.kl.accelerator.ui.compose.theme.textSecondary
import java.util.Locale

/**
 * The default argument gets the view model from the Compose viewModel() helper, so the same
 * instance survives recompositions and is shared with anything else using the same owner.
 */
@Composable
fun PlansScreen(viewModel: PlansViewModel = viewModel()) {
    val context = LocalContext.current
    // With collectAsState and by, each new value from these flows recomposes the readers, so the
    // tabs, banner and list update without manual refresh.
    val plans by viewModel.plans.collectAsState()
    val period by viewModel.period.collectAsState()
    val trialSummary by viewModel.trial.collectAsState()

    // The Unit key makes load run once when the screen enters composition, not on every
    // recomposition; it runs again only if the screen leaves and re-enters composition.
    LaunchedEffect(Unit) { viewModel.load() }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
    ) {
        Text(
            text = "套餐",
            style = MaterialTheme.typography.headlineMedium,
            fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.height(12.dp))

        // Trial banner
        if (!trialSummary.isNullOrBlank()) {
            Surface(
                modifier = Modifier.fillMaxWidth(),
                color = infoBg,
                shape = RoundedCornerShape(12.dp),
            ) {
                Text(
                    trialSummary!!,
                    modifier = Modifier.padding(12.dp),
                    color = infoText,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            Spacer(Modifier.height(12.dp))
        }

        // Period tabs
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // weight(1f) on each tab splits the row's width equally between the three. A click
            // only calls selectPeriod; the highlight moves when the period flow emits the new
            // value.
            PeriodTab("月付", period == PlanPeriod.MONTH, Modifier.weight(1f)) {
                viewModel.selectPeriod(PlanPeriod.MONTH)
            }
            PeriodTab("季付", period == PlanPeriod.QUARTER, Modifier.weight(1f)) {
                viewModel.selectPeriod(PlanPeriod.QUARTER)
            }
            PeriodTab("年付", period == PlanPeriod.YEAR, Modifier.weight(1f)) {
                viewModel.selectPeriod(PlanPeriod.YEAR)
            }
        }
        Spacer(Modifier.height(12.dp))

        // Plan list
        LazyColumn(
            contentPadding = PaddingValues(bottom = 57.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The list comes from filteredPlans each time this content block runs, so the period
            // filtering rule lives in the view model.
            val displayPlans = viewModel.filteredPlans(plans)
            // Keys use plan id so item state follows the plan when the list changes; Compose
            // rejects duplicate keys, so ids must be unique within the filtered list.
            items(displayPlans.size, key = { displayPlans[it].id }) { idx ->
                val plan = displayPlans[idx]
                PlanCard(plan) {
                    // The extras copy the card's shown values so the order screen matches what was
                    // tapped.
                    val intent = Intent(context, ConfirmOrderActivity::class.java).apply {
                        putExtra("plan_id", plan.id)
                        putExtra("plan_name", plan.name)
                        putExtra("plan_price", plan.price)
                        // This is the same fallback text as the card's subtitle, so the two must
                        // be changed together; for example 30 days with traffic 0 gives "30天 ·
                        // 不限流量".
                        putExtra("plan_desc", if (plan.description.isBlank()) "${plan.duration_days}天 · ${formatTraffic(plan.traffic_limit)}" else plan.description)
                    }
                    context.startActivity(intent)
                }
            }
        }
    }
}

@Composable
private fun PeriodTab(
    label: String,
    selected: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // Only the background colour and the text style below depend on selected; the tab's height and
    // shape stay fixed.
    Box(
        modifier = modifier
            .height(44.dp)
            .background(
                if (selected) iconBg else MaterialTheme.colorScheme.surface,
                RoundedCornerShape(10.dp),
            )
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = label,
            color = if (selected) primaryBlue else textSecondary,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
            style = MaterialTheme.typography.labelLarge,
        )
    }
}

@Composable
private fun PlanCard(plan: Plan, onBuy: () -> Unit) {
    // This is a substring test, so any tag containing 推荐 gets the gradient frame. It uses the same
    // keyword as the first branch of highlightTagColors.
    val isRecommended = plan.highlight_tag.contains("推荐")

    // One lambda is used by both frames below, so recommended and plain cards have identical inner
    // layout.
    val cardContent: @Composable () -> Unit = {
        Row(
            modifier = Modifier.padding(16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives this column the leftover width, so the price column keeps its
            // natural size and long names wrap instead of pushing it out.
            Column(
                modifier = Modifier.weight(1f),
                horizontalAlignment = Alignment.Start,
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start,
                ) {
                    Text(plan.name, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
                    if (plan.highlight_tag.isNotBlank()) {
                        Spacer(Modifier.width(6.dp))
                        // The local tagBg shadows the imported theme colour of the same name
                        // inside this block.
                        val (tagBg, tagTextColor) = highlightTagColors(plan.highlight_tag)
                        Surface(color = tagBg, shape = RoundedCornerShape(6.dp)) {
                            Text(
                                plan.highlight_tag,
                                color = tagTextColor,
                                style = MaterialTheme.typography.labelSmall,
                                modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                            )
                        }
                    }
                }
                Spacer(Modifier.height(4.dp))
                Text(
                    if (plan.description.isBlank()) "${plan.duration_days}天 · ${formatTraffic(plan.traffic_limit)}" else plan.description,
                    color = textSecondary,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            Spacer(Modifier.width(12.dp))
            Column(horizontalAlignment = Alignment.End) {
                // The struck-through price appears only when it is positive and above the current
                // price. For example, original 30 with price 25 shows both; original 0 or 25 hides
                // it.
                if (plan.original_price > 0 && plan.original_price > plan.price) {
                    Text(
                        "¥${formatPrice(plan.original_price)}",
                        color = textHint,
                        textDecoration = TextDecoration.LineThrough,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                Text(
                    "¥${formatPrice(plan.price)}",
                    color = primaryBlue,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleLarge,
                )
                Spacer(Modifier.height(6.dp))
                Button(
                    onClick = onBuy,
                    shape = RoundedCornerShape(18.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = secondaryCyan,
                        contentColor = Color.White,
                    ),
                    contentPadding = PaddingValues(horizontal = 18.dp, vertical = 6.dp),
                ) {
                    Text("购买")
                }
            }
        }
    }

    // The frame clips to 16dp corners, paints the gradient and insets by 1.5dp. The 14dp inner
    // Surface covers the rest, so only a thin gradient ring shows. Plain cards use a shadow
    // instead.
    if (isRecommended) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .background(
                    brush = Brush.linearGradient(
                        colors = listOf(recommendStart, recommendEnd),
                    ),
                )
                .padding(1.5.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            Surface(
                modifier = Modifier.fillMaxWidth(),
                color = MaterialTheme.colorScheme.surface,
                shape = RoundedCornerShape(14.dp),
            ) {
                cardContent()
            }
        }
    } else {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            color = MaterialTheme.colorScheme.surface,
            shape = RoundedCornerShape(16.dp),
            shadowElevation = 1.dp,
        ) {
            cardContent()
        }
    }
}

/**
 * The first matching branch wins, so a tag holding both 推荐 and 新品 gets the recommended colours.
 * Tags matching no keyword get the same colours as the 热销 branch.
 */
private fun highlightTagColors(tag: String): Pair<Color, Color> {
    return when {
        tag.contains("推荐") -> Pair(iconBg, primaryBlue)
        tag.contains("热销") || tag.contains("爆款") -> Pair(tagBg, tagText)
        tag.contains("限时") || tag.contains("特惠") || tag.contains("促销") -> Pair(
            Color(0xFFFEE2E2),
            dangerRed,
        )
        tag.contains("新品") || tag.contains("新") -> Pair(
            Color(0xFFDCFCE7),
            successGreen,
        )
        else -> Pair(tagBg, tagText)
    }
}

/**
 * A price with no fractional part prints without decimals, otherwise with two: 30.0 gives "30" and
 * 29.9 gives "29.90". The default locale may change the decimal separator.
 */
private fun formatPrice(price: Double): String =
    if (price % 1 == 0.0) String.format(Locale.getDefault(), "%.0f", price)
    else String.format(Locale.getDefault(), "%.2f", price)

/**
 * Zero or negative means unlimited traffic. The thresholds use 1024-based units and %.0f rounds
 * half up, so 1610612736 bytes (1.5 GB) shows "2 GB" and 500 bytes shows "0 KB".
 */
internal fun formatTraffic(bytes: Long): String = when {
    bytes <= 0 -> "不限流量"
    bytes >= 1024.0 * 1024 * 1024 -> String.format(Locale.getDefault(), "%.0f GB", bytes / 1024.0 / 1024 / 1024)
    bytes >= 1024.0 * 1024 -> String.format(Locale.getDefault(), "%.0f MB", bytes / 1024.0 / 1024)
    else -> String.format(Locale.getDefault(), "%.0f KB", bytes / 1024.0)
}
