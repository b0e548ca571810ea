/*
 * Builds a team header from a State holding a nullable ReferralInfo: a title row with an optional
 * icon and a badge, three bonus pool rows, then two rows of three stats each. Every field is read
 * through info.value with a fallback, so a null info or a null field shows a blank title, 0.0 or
 * "0" instead of throwing. Because info.value is read during composition, the header recomposes
 * when that state changes.
 */
package com.kl.accelerator.ui.compose.team

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.kl.accelerator.R
import com.kl.accelerator.model.ReferralInfo
import com.kl.accelerator.ui.compose.theme.primaryBlue
import com.kl.accelerator.ui.compose.theme.successGreen
import com.kl.accelerator.ui.compose.theme.textSecondary

@Composable
fun TeamHeaderContent(info: State<ReferralInfo?>) {
    Column(modifier = Modifier.padding(20.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            Text(text = "我的头衔", color = textSecondary, style = MaterialTheme.typography.bodyMedium)
            // A null info and a null title both end up as the empty string here.
            val currentTitle = info.value?.title ?: ""
            // Only exact matches of the three listed titles get an icon; anything else, including
            // the empty string, yields 0, which the check below treats as no icon.
            val iconRes = when (currentTitle) {
                "联合创始人" -> R.drawable.ic_title_founder
                "合伙人" -> R.drawable.ic_title_partner
                "超级VIP" -> R.drawable.ic_title_svip
                else -> 0
            }
            // The spacer sits inside the check so that no gap is left before a missing icon.
            if (iconRes != 0) {
                Spacer(Modifier.width(10.dp))
                Image(painter = painterResource(id = iconRes), contentDescription = "头衔图标", modifier = Modifier.size(18.dp))
            }
            Spacer(Modifier.width(6.dp))
            // ifBlank also catches whitespace-only titles, so the badge never gets blank text.
            TitleBadge(title = currentTitle.ifBlank { "普通用户" })
        }
        Spacer(Modifier.height(18.dp))
        Text(text = "代理分红池：", color = textSecondary, style = MaterialTheme.typography.titleLarge)
        Spacer(Modifier.height(8.dp))
        // The fallback to 0.0 covers a null info, a null map and a missing key alike.
        PoolRow(label = "联创分红池", value = info.value?.bonus_pools?.get("founder") ?: 0.0)
        Spacer(Modifier.height(6.dp))
        PoolRow(label = "合伙分红池", value = info.value?.bonus_pools?.get("partner") ?: 0.0)
        Spacer(Modifier.height(6.dp))
        PoolRow(label = "SVIP代理分红池", value = info.value?.bonus_pools?.get("svip") ?: 0.0)
        Spacer(Modifier.height(18.dp))
        // Each of the three items gets weight 1f, so they split the row width into equal thirds.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            // The count is turned into plain text rather than passed through money, and it falls
            // back to "0".
            StatItem(title = "推荐用户", value = info.value?.referred_count?.toString() ?: "0", valueColor = Color.Unspecified, modifier = Modifier.weight(1f))
            StatItem(title = "佣金余额", value = money(info.value?.commission_balance ?: 0.0), valueColor = primaryBlue, modifier = Modifier.weight(1f))
            StatItem(title = "管理奖余额", value = money(info.value?.award_balance ?: 0.0), valueColor = successGreen, modifier = Modifier.weight(1f))
        }
        Spacer(Modifier.height(16.dp))
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            // This row uses the same equal-weight layout but passes small = true to every item.
            StatItem(title = "待结算佣金", value = money(info.value?.commission_pending ?: 0.0), valueColor = Color.Unspecified, modifier = Modifier.weight(1f), small = true)
            StatItem(title = "累计佣金", value = money(info.value?.total_commission ?: 0.0), valueColor = Color.Unspecified, modifier = Modifier.weight(1f), small = true)
            StatItem(title = "累计管理奖", value = money(info.value?.total_award ?: 0.0), valueColor = Color.Unspecified, modifier = Modifier.weight(1f), small = true)
        }
    }
}
