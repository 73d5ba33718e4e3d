/*
 * Shows one site's warehouses as cards, each with its stock row count and quantity total, and lets
 * the user add, edit or delete them. WarehouseScreen collects two repository flows keyed by
 * siteId, the warehouses and the site's balances, and matches balances to each card by
 * warehouseId. Two nullable state holders drive the dialogs: a non-null edit value opens
 * WarehouseDialog and a non-null del value opens ConfirmDialog, and setting them back to null
 * closes them. Saves and deletes run on the composition's coroutine scope, and a failed delete is
 * reported through the snackbar.
 */
package com.selvalix.smartaistock.ui.warehouse

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.selvalix.smartaistock.getAppContainer
import com.selvalix.smartaistock.data.Warehouse
import com.selvalix.smartaistock.ui.common.BoxonCard
import com.selvalix.smartaistock.ui.common.BoxonTextField
import com.selvalix.smartaistock.ui.common.ConfirmDialog
import com.selvalix.smartaistock.ui.common.EmptyState
import com.selvalix.smartaistock.ui.common.FieldLabel
import com.selvalix.smartaistock.ui.common.PrimaryButton
import com.selvalix.smartaistock.ui.common.SecondaryButton
import com.selvalix.smartaistock.ui.common.formatQty
import com.selvalix.smartaistock.ui.theme.T
import com.selvalix.smartaistock.ui.theme.blue
import com.selvalix.smartaistock.ui.theme.errRaw
import com.selvalix.smartaistock.ui.theme.muted
import com.selvalix.smartaistock.ui.theme.navy
import com.selvalix.smartaistock.ui.theme.r8
import com.selvalix.smartaistock.ui.theme.surface
import com.selvalix.smartaistock.ui.theme.textMain
import com.selvalix.smartaistock.ui.theme.textSub
import kotlinx.coroutines.launch

@Composable
fun WarehouseScreen(siteId: Long, snackbar: SnackbarHostState) {
    val ctx = LocalContext.current
    val repo = getAppContainer(ctx).repo
    val scope = rememberCoroutineScope()
    // siteId가 바뀔 때만 Flow를 새로 만든다
    val warehouses by remember(siteId) { repo.warehouses(siteId) }.collectAsStateWithLifecycle(emptyList())
    // Balances for the whole site are collected once, with a null second argument, and split per
    // card below, so the cards do not each start their own flow.
    val stock by remember(siteId) { repo.balances(siteId, null) }.collectAsStateWithLifecycle(emptyList())
    // Holds the warehouse being edited, or null when no dialog is shown; a fresh Warehouse with a
    // blank name means "add".
    val edit = remember { mutableStateOf<Warehouse?>(null) }
    // Holds the warehouse awaiting delete confirmation, or null when no confirmation is shown.
    val del = remember { mutableStateOf<Warehouse?>(null) }

    Box(Modifier.fillMaxSize()) {
        // The empty state is drawn with an empty list in the same Box, so the floating add button
        // still shows.
        if (warehouses.isEmpty()) {
            EmptyState("등록된 창고가 없습니다", "창고를 먼저 등록해야\n입출고 전표를 작성할 수 있습니다.", actionLabel = "창고 추가", onAction = { edit.value = Warehouse(siteId = siteId, name = "") })
        }
        // The 120dp bottom padding lets the last card scroll clear of the floating add button
        // drawn over the list.
        LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 120.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Keys are the warehouse ids, so they must be unique within the list for LazyColumn to
            // accept them.
            items(warehouses, key = { it.id }) { w ->
                val mine = stock.filter { it.warehouseId == w.id }
                BoxonCard {
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                            Text(w.name, color = textMain, style = T.cardTitle)
                            Text("${mine.size}품목 · ${formatQty(mine.sumOf { it.qty })}", color = textSub, style = T.caption)
                        }
                        // Location and memo are joined with " · " and blank parts are skipped:
                        // location "A" with an empty memo shows just "A", and the line is omitted
                        // when both are blank.
                        if (w.location.isNotBlank() || w.memo.isNotBlank())
                            Text(listOfNotNull(w.location.takeIf { it.isNotBlank() }, w.memo.takeIf { it.isNotBlank() }).joinToString(" · "), color = textSub, style = T.caption)
                        HorizontalDivider(color = muted)
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            Text("수정", color = blue, style = T.label, modifier = Modifier
                                .clip(r8)
                                .clickable { edit.value = w }
                                .padding(horizontal = 4.dp, vertical = 6.dp))
                            Text("삭제", color = errRaw, style = T.label, modifier = Modifier
                                .clip(r8)
                                .clickable { del.value = w }
                                .padding(horizontal = 8.dp, vertical = 6.dp))
                        }
                    }
                }
            }
        }
        // The button is declared after the list, so it is drawn on top of it at the bottom-end
        // corner.
        ExtendedFab("창고 추가", Modifier.align(Alignment.BottomEnd)) { edit.value = Warehouse(siteId = siteId, name = "") }
    }

    // The edit state is cleared only after saveWarehouse returns, so the dialog stays up while the
    // save runs.
    edit.value?.let { e ->
        WarehouseDialog(e, { edit.value = null }, { saved -> scope.launch { repo.saveWarehouse(saved); edit.value = null } })
    }
    del.value?.let { t ->
        ConfirmDialog("창고 삭제", "'${t.name}' 창고를 삭제합니다. 입출고 이력이 있는 창고는 삭제할 수 없습니다.",
            onConfirm = { scope.launch { try { repo.deleteWarehouse(t.id); del.value = null } catch (ex: Throwable) { snackbar.showSnackbar(ex.message ?: "삭제 실패") } } },
            onDismiss = { del.value = null })
    }
}

/**
 * Modifier order matters here: the outer padding acts as a margin around the shadow, clip comes
 * before background and clickable so the fill and ripple follow r8, and the last padding insets
 * the content inside the 56dp height.
 */
@Composable
fun ExtendedFab(text: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        modifier = modifier
            .padding(16.dp)
            .shadow(6.dp, r8, ambientColor = navy, spotColor = navy)
            .clip(r8)
            .background(navy)
            .clickable(onClick = onClick)
            .height(56.dp)
            .padding(horizontal = 20.dp),
    ) {
        // The content description is null because the text next to the icon already names the
        // action.
        Icon(Icons.Outlined.Add, null, tint = Color.White, modifier = Modifier.size(20.dp))
        Text(text, style = T.cardTitle, color = Color.White)
    }
}

@Composable
private fun WarehouseDialog(initial: Warehouse, onDismiss: () -> Unit, onSave: (Warehouse) -> Unit) {
    // The state is remembered without a key, so the fields take their values from initial when the
    // dialog first appears and afterwards follow only typing.
    var name by remember { mutableStateOf(initial.name) }
    var location by remember { mutableStateOf(initial.location) }
    Dialog(onDismiss) {
        Column(
            Modifier.fillMaxWidth().background(surface, r8).padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // New warehouses are created with name "", so a blank initial name selects the add
            // title.
            Text(if (initial.name.isBlank()) "창고 추가" else "창고 수정", color = textMain, style = T.sheetTitle)
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                FieldLabel("창고명", required = true)
                BoxonTextField(name, { name = it }, placeholder = "본사창고")
            }
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // This field edits only location; memo has no field and is carried over unchanged
                // by copy.
                FieldLabel("주소 · 비고")
                BoxonTextField(location, { location = it }, placeholder = "경기 예시시 샘플로 1")
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                SecondaryButton("취소", onDismiss, Modifier.weight(1f), 48.dp)
                // Save is enabled only for a non-blank name, so "   " keeps it disabled. Trimmed
                // values are copied onto initial, keeping its id, siteId and memo; for example "
                // 본사 " is saved as "본사".
                PrimaryButton("저장", { onSave(initial.copy(name = name.trim(), location = location.trim())) }, Modifier.weight(1f), 48.dp, name.isNotBlank())
            }
        }
    }
}
