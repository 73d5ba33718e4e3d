/*
 * Draws one Balance as a card, with the item name, an optional barcode line and the warehouse name
 * stacked on the left and the formatted quantity on the right.
 */
package com.selvalix.smartaistock.ui.stock

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.selvalix.smartaistock.data.Balance
import com.selvalix.smartaistock.ui.common.BoxonCard
import com.selvalix.smartaistock.ui.common.formatQty
import com.selvalix.smartaistock.ui.theme.T
import com.selvalix.smartaistock.ui.theme.textMain
import com.selvalix.smartaistock.ui.theme.textMuted
import com.selvalix.smartaistock.ui.theme.textSub

/** One balance row: item, its barcode when there is one, warehouse and quantity. */
@Composable
fun BalanceItem(b: Balance) {
    BoxonCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the text column all the width left over, which pushes the quantity
            // to the right edge.
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(b.itemName, color = textMain, style = T.cardTitle)
                // A balance whose stored barcode is empty carries null here, so no empty line is
                // drawn.
                b.barcode?.let { Text(it, color = textMuted, style = T.meta) }
                Text(b.warehouseName, color = textSub, style = T.caption)
            }
            // A qty of 1006.0 shows as "1,006".
            Text(formatQty(b.qty), color = textMain, style = T.listTitle)
        }
    }
}
