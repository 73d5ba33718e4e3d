/*
 * Draws the body of one partner card: a header with the type badge and name, an optional contact
 * line, a divider, and edit and delete text buttons. The buttons do no work themselves. Each one
 * stores this partner in a state holder owned by the caller (editing or deleting), and whoever
 * reads that state handles what follows.
 */
package com.selvalix.smartaistock.ui.partner

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.selvalix.smartaistock.data.Partner
import com.selvalix.smartaistock.ui.common.PartnerTypeBadge
import com.selvalix.smartaistock.ui.theme.T
import com.selvalix.smartaistock.ui.theme.blue
import com.selvalix.smartaistock.ui.theme.errRaw
import com.selvalix.smartaistock.ui.theme.muted
import com.selvalix.smartaistock.ui.theme.r8
import com.selvalix.smartaistock.ui.theme.textMain
import com.selvalix.smartaistock.ui.theme.textSub

/** 거래처 카드 본문 */
@Composable
private fun ColumnScope.PartnerCardContent(
    p: Partner,
    editing: MutableState<Partner?>,
    deleting: MutableState<Partner?>,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            PartnerTypeBadge(p.type)
            Text(p.name, color = textMain, style = T.cardTitle)
        }
        // Blank phone or memo values are dropped before joining, so the " · " separator only
        // appears between two present values. For example, phone "010" with a blank memo gives
        // "010". If both are blank the result is "", and the next line skips the text.
        val contact = listOf(p.phone, p.memo).filter { it.isNotBlank() }.joinToString(" · ")
        if (contact.isNotBlank()) Text(contact, color = textSub, style = T.caption)
        HorizontalDivider(color = muted)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // Clip comes before clickable so the ripple stays inside the r8 shape. Padding comes
            // after clickable, so it enlarges the tap area.
            Text(
                text = "수정", color = blue, style = T.label,
                modifier = Modifier.clip(r8).clickable(onClick = { editing.value = p })
                    .padding(horizontal = 4.dp, vertical = 6.dp),
            )
            // The horizontal padding here is 8.dp, compared with 4.dp on the edit button.
            Text(
                text = "삭제", color = errRaw, style = T.label,
                modifier = Modifier.clip(r8).clickable(onClick = { deleting.value = p })
                    .padding(horizontal = 8.dp, vertical = 6.dp),
            )
        }
    }
}
