/*
 * Collects a company's warehouses and partners from the repository and keeps the slip's fields in
 * local Compose state. On save it writes one inbound movement and then calls onSaved. Until a
 * non-empty warehouse list arrives, only an empty state is shown. The save button is enabled only
 * when a warehouse is picked, the item name is not blank and the quantity parses to a number above
 * zero, and the non-null assertions in the click handler rely on that.
 */
package com.selvalix.smartaistock.ui.inbound

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.selvalix.smartaistock.data.PartnerType
import com.selvalix.smartaistock.getAppContainer
import com.selvalix.smartaistock.ui.common.BoxonChip
import com.selvalix.smartaistock.ui.common.BoxonTextField
import com.selvalix.smartaistock.ui.common.EmptyState
import com.selvalix.smartaistock.ui.common.FieldLabel
import com.selvalix.smartaistock.ui.common.PrimaryButton
import com.selvalix.smartaistock.ui.theme.T
import com.selvalix.smartaistock.ui.theme.textMain
import kotlinx.coroutines.launch

/** 입고 전표 등록: one item into one warehouse. [onSaved] runs once the slip is recorded. */
@Composable
fun InboundScreen(companyId: Long, onSaved: () -> Unit) {
    // The repository comes from the application's container, so this screen shares it, and its
    // change counter, with every other screen.
    val repo = getAppContainer(LocalContext.current).repo
    val scope = rememberCoroutineScope()
    // Keyed on companyId, so a new company gets new Flows; companyId is passed as the warehouses'
    // siteId. Both lists start empty until the first query returns.
    val warehouses by remember(companyId) { repo.warehouses(companyId) }.collectAsStateWithLifecycle(emptyList())
    val partners by remember(companyId) { repo.partners(companyId) }.collectAsStateWithLifecycle(emptyList())
    // Also keyed on companyId: changing company resets the pick to null, so a warehouse of the old
    // company cannot be saved. The text fields below are not keyed and keep their input.
    var warehouseId by remember(companyId) { mutableStateOf<String?>(null) }
    var partner by remember { mutableStateOf("") }
    var item by remember { mutableStateOf("") }
    var barcode by remember { mutableStateOf("") }
    var qty by remember { mutableStateOf("") }
    // The text is trimmed, then parsed: " 12 " gives 12.0, "0" gives 0.0, which keeps save
    // disabled, and "" or "1,000" give null.
    val amount = qty.trim().toDoubleOrNull()

    // The first frames also land here, because warehouses starts as an empty list before the
    // query's first result.
    if (warehouses.isEmpty()) {
        EmptyState("등록된 창고가 없습니다", "창고를 먼저 등록해야\n입출고 전표를 작성할 수 있습니다.")
        return
    }
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Text("입고 전표 등록", color = textMain, style = T.sheetTitle)
        Field("창고", required = true) {
            // Chips are keyed by warehouse id, so a pick stores the id, not the name.
            Chips(warehouses.map { it.id to it.name }, warehouseId) { warehouseId = it }
        }
        Field("업체") {
            BoxonTextField(partner, { partner = it }, placeholder = "업체명")
            // Partners of type OUT are left out. Key and name are both the partner name, and the
            // trimmed field text is compared with it, so a typed name with a trailing space still
            // marks its chip, while picking a chip fills the field.
            Chips(partners.filter { it.type != PartnerType.OUT }.map { it.name to it.name }, partner.trim()) { partner = it }
        }
        Field("품목명", required = true) { BoxonTextField(item, { item = it }, placeholder = "품목명") }
        Field("바코드") { BoxonTextField(barcode, { barcode = it }, placeholder = "선택") }
        Field("수량", required = true) {
            BoxonTextField(qty, { qty = it }, placeholder = "0",
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal))
        }
        PrimaryButton(
            "저장",
            {
                // onSaved runs only after addInbound returns. By then the write has committed and
                // the counter that re-runs the stock reads has been bumped.
                scope.launch {
                    // Text values are trimmed before saving; an empty partner or barcode is stored
                    // as an empty string.
                    repo.addInbound(companyId, warehouseId!!, partner.trim(), item.trim(), barcode.trim(), amount!!)
                    onSaved()
                }
            },
            enabled = warehouseId != null && item.isNotBlank() && amount != null && amount > 0,
        )
    }
}

@Composable
private fun Field(label: String, required: Boolean = false, content: @Composable () -> Unit) {
    // Stacks the label above its input with 6 dp between them.
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        FieldLabel(label, required)
        content()
    }
}

/** Chips of (key, name) pairs; the one whose key is [selected] is marked. */
@Composable
private fun Chips(options: List<Pair<String, String>>, selected: String?, onPick: (String) -> Unit) {
    // The row scrolls sideways, so any number of chips fits in one line.
    Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // When selected is null, no key equals it and no chip is marked.
        options.forEach { (key, name) -> BoxonChip(name, key == selected, { onPick(key) }) }
    }
}
