/*
 * Shows a company's stock balances as a searchable list that can be narrowed to one warehouse.
 * Warehouses and balances arrive as repository flows, collected as lifecycle-aware state that
 * starts as empty lists. The search text and selected warehouse are local state shared by the
 * filter bar and the in-memory filter. The filter reruns on each recomposition and feeds the count
 * and quantity summary and the lazy list. With no balances at all, an inbound prompt replaces the
 * whole screen below the filter bar.
 */
package com.selvalix.smartaistock.ui.stock

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.selvalix.smartaistock.getAppContainer
import com.selvalix.smartaistock.ui.common.BoxonChip
import com.selvalix.smartaistock.ui.common.BoxonTextField
import com.selvalix.smartaistock.ui.common.EmptyState
import com.selvalix.smartaistock.ui.common.formatQty
import com.selvalix.smartaistock.ui.theme.T
import com.selvalix.smartaistock.ui.theme.border
import com.selvalix.smartaistock.ui.theme.surface
import com.selvalix.smartaistock.ui.theme.textMain
import com.selvalix.smartaistock.ui.theme.textSub

@Composable
fun StockScreen(companyId: Long, onGoInbound: () -> Unit) {
    val repo = getAppContainer(LocalContext.current).repo
    // Remembering the flow per companyId keeps the same flow across recompositions, so collection
    // restarts only when the company changes.
    val warehouses by remember(companyId) { repo.warehouses(companyId) }.collectAsStateWithLifecycle(emptyList())
    // The selected warehouse is keyed on companyId, so it goes back to all warehouses when companyId
    // changes; the query stays the same.
    var warehouseId by remember(companyId) { mutableStateOf<String?>(null) }
    var q by remember { mutableStateOf("") }
    // All balances of the company; warehouse and search filtering happen below
    val balances by remember(companyId) {
        repo.balances(companyId, null)
    }.collectAsStateWithLifecycle(emptyList())

    // Both conditions must hold. For example, the query "ab" matches the item name "Cable" because
    // the name match ignores case. The barcode match keeps case, and a null barcode never matches.
    // A blank query, even one made of spaces, keeps every row.
    val filtered = balances.filter { b ->
        (warehouseId == null || b.warehouseId == warehouseId) &&
            (q.isBlank() || b.itemName.contains(q, true) || b.barcode?.contains(q) == true)
    }

    Column(Modifier.fillMaxSize()) {
        // 필터 바
        Column(
            Modifier.fillMaxWidth().background(surface).padding(horizontal = 16.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            BoxonTextField(
                q,
                { q = it },
                placeholder = "품목명 · 바코드 검색",
                compactHeight = 40.dp,
                leadingIcon = { SearchIcon() },
            )
            Row(
                Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // This chip sets warehouseId to null, which turns the warehouse condition off, and
                // it shows as selected whenever no warehouse is chosen.
                BoxonChip("전체", warehouseId == null, { warehouseId = null })
                warehouses.forEach { w ->
                    BoxonChip(w.name, warehouseId == w.id, { warehouseId = w.id })
                }
            }
        }
        HorizontalDivider(color = border)

        // This tests the unfiltered balances, so the prompt appears only when the company has no
        // rows at all. It also shows briefly before the first emission, because collection starts
        // from emptyList().
        if (balances.isEmpty()) {
            EmptyState(
                title = "아직 재고가 없습니다",
                sub = "입고 전표를 등록하면 창고별 잔량이\n여기에 집계됩니다.",
                actionLabel = "입고 전표 등록",
                onAction = onGoInbound,
            )
            // Column is inline, so this returns from StockScreen itself and skips the summary and
            // the list.
            return
        }

        // 집계 요약
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            Row {
                Text("품목 ", color = textSub, style = T.label.copy(fontWeight = FontWeight.Normal))
                // This counts filtered rows, not distinct items, so one item held in two
                // warehouses counts as 2.
                Text(
                    "${filtered.size}",
                    color = textMain,
                    style = T.label.copy(fontWeight = FontWeight.SemiBold),
                )
                Text("건", color = textSub, style = T.label.copy(fontWeight = FontWeight.Normal))
            }
            Row {
                Text("총 수량 ", color = textSub, style = T.label.copy(fontWeight = FontWeight.Normal))
                Text(
                    formatQty(filtered.sumOf { it.qty }),
                    color = textMain,
                    style = T.label.copy(fontWeight = FontWeight.SemiBold),
                )
            }
        }

        // The list below still composes, with no items, underneath this message.
        if (filtered.isEmpty()) {
            EmptyState("검색 결과가 없습니다", "다른 창고나 검색어로 확인하세요.")
        }

        LazyColumn(
            Modifier.fillMaxSize(),
            contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Compose requires lazy keys to be unique, so each warehouseId and itemId pair may
            // appear at most once in balances. For example, warehouse "w1" with item 5 gives the
            // key "w1-5".
            items(filtered, key = { it.warehouseId + "-" + it.itemId }) { b ->
                BalanceItem(b)
            }
        }
    }
}
