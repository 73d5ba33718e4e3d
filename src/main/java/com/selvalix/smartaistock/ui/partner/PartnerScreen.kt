/*
 * Lists a company's partners as cards and lets the user add, edit or delete them through dialogs.
 * The list comes from collecting repo.partners(companyId). Two state slots, editing and deleting,
 * hold the partner a dialog is about: PartnerDialog is shown while editing is non-null, and
 * ConfirmDialog while deleting is non-null. Save and delete run the repository call in a coroutine
 * and clear the slot only after that call returns. A new partner is a Partner with this companyId
 * and an empty name, and the dialog reads a blank name as add mode.
 */
package com.selvalix.smartaistock.ui.partner

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.selvalix.smartaistock.getAppContainer
import com.selvalix.smartaistock.data.Partner
import com.selvalix.smartaistock.data.PartnerType
import com.selvalix.smartaistock.ui.common.BoxonTextField
import com.selvalix.smartaistock.ui.common.ColorChip
import com.selvalix.smartaistock.ui.common.ConfirmDialog
import com.selvalix.smartaistock.ui.common.EmptyState
import com.selvalix.smartaistock.ui.common.FieldLabel
import com.selvalix.smartaistock.ui.common.PartnerTypeBadge
import com.selvalix.smartaistock.ui.common.PrimaryButton
import com.selvalix.smartaistock.ui.common.SecondaryButton
import com.selvalix.smartaistock.ui.common.label
import com.selvalix.smartaistock.ui.theme.T
import com.selvalix.smartaistock.ui.theme.aiBg
import com.selvalix.smartaistock.ui.theme.aiText
import com.selvalix.smartaistock.ui.theme.inBg
import com.selvalix.smartaistock.ui.theme.inText
import com.selvalix.smartaistock.ui.theme.outBg
import com.selvalix.smartaistock.ui.theme.outText
import com.selvalix.smartaistock.ui.theme.r8
import com.selvalix.smartaistock.ui.theme.surface
import com.selvalix.smartaistock.ui.theme.textMain
import com.selvalix.smartaistock.ui.theme.textMuted
import com.selvalix.smartaistock.ui.warehouse.ExtendedFab
import kotlinx.coroutines.launch

/** 업체 목록 화면 — 업체 추가·수정·삭제. */
@Composable
fun PartnerScreen(companyId: Long) {
    val c = LocalContext.current
    val repo = getAppContainer(c).repo
    val scope = rememberCoroutineScope()
    // The flow is remembered with companyId as its key, so it is created again only when the
    // company changes, not on every recomposition. Until the first emission the list is the empty
    // initial value, so the empty state is drawn.
    val partners by remember(companyId) { repo.partners(companyId) }
        .collectAsStateWithLifecycle(initialValue = emptyList())
    // Null means no form is open. Otherwise it holds either an existing row or a fresh unsaved
    // Partner whose name is empty.
    var editing by remember { mutableStateOf<Partner?>(null) }
    var deleting by remember { mutableStateOf<Partner?>(null) }

    Box(Modifier.fillMaxSize()) {
        // EmptyState sits under the LazyColumn in the same Box. The list is still composed but has
        // no items. Its action opens the same blank form as the FAB.
        if (partners.isEmpty()) {
            EmptyState(
                "등록된 업체가 없습니다",
                "입출고 시 업체를 직접 입력할 수도 있습니다.\n자주 거래하는 업체는 등록해 두세요.",
                actionLabel = "업체 추가",
                onAction = { editing = Partner(companyId = companyId, name = "") },
            )
        }
        LazyColumn(
            Modifier.fillMaxSize(),
            contentPadding = PaddingValues(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 120.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Keys must be unique in a LazyColumn, so partners are keyed by id. This keeps each
            // card tied to its partner when the list changes.
            items(partners, key = { it.id }) { p ->
                Column(
                    Modifier.fillMaxWidth()
                        .background(surface, r8)
                        .padding(14.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // The name takes the leftover width with weight(1f). A long name is then
                    // ellipsized, while the two action texts keep their size.
                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                        Text(
                            p.name, color = textMain, style = T.listTitle,
                            modifier = Modifier.weight(1f),
                            maxLines = 1, overflow = TextOverflow.Ellipsis,
                        )
                        Text("수정", color = inText, style = T.chip,
                            modifier = Modifier.padding(start = 14.dp)
                                .clickable { editing = p })
                        Text("삭제", color = outText, style = T.chip,
                            modifier = Modifier.padding(start = 14.dp)
                                .clickable { deleting = p })
                    }
                    Row(
                        verticalAlignment = Alignment.Top,
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        PartnerTypeBadge(p.type)
                    }
                    // Only non-blank fields are joined. A phone "02-1" with a blank memo gives
                    // "02-1". With both set it gives "02-1 · memo". With both blank it gives an
                    // empty string, and the line is skipped.
                    val sub = listOf(p.phone, p.memo).filter { it.isNotBlank() }.joinToString(" · ")
                    if (sub.isNotEmpty()) {
                        Text(sub, color = textMuted, style = T.meta,
                            maxLines = 1, overflow = TextOverflow.Ellipsis)
                    }
                }
            }
        }
        ExtendedFab(
            text = "업체 추가",
            modifier = Modifier.align(Alignment.BottomEnd),
            onClick = { editing = Partner(companyId = companyId, name = "") },
        )
    }

    // The dialog is composed only while editing is set. Its form state is seeded fresh each time
    // it opens, because the composition is dropped when editing goes back to null.
    editing?.let { current ->
        PartnerDialog(
            partner = current,
            onDismiss = { editing = null },
            onSave = { p -> scope.launch { repo.savePartner(p); editing = null } },
        )
    }
    // The confirm dialog names the target partner. deleting is cleared only after deletePartner
    // returns. Dismissing clears it without any repository call.
    deleting?.let { target ->
        ConfirmDialog(
            title = "업체 삭제",
            message = "'${target.name}' 업체를 삭제합니다. " +
                "기존 전표의 업체명은 그대로 남습니다.",
            onConfirm = {
                scope.launch { repo.deletePartner(target); deleting = null }
            },
            onDismiss = { deleting = null },
        )
    }
}

@Composable
private fun PartnerDialog(
    partner: Partner, onDismiss: () -> Unit, onSave: (Partner) -> Unit,
) {
    // These fields are seeded once from partner by an unkeyed remember. Edits stay local until
    // Save builds a new Partner from them.
    var name by remember { mutableStateOf(partner.name) }
    var type by remember { mutableStateOf(partner.type) }
    var phone by remember { mutableStateOf(partner.phone) }
    var memo by remember { mutableStateOf(partner.memo) }
    Dialog(onDismissRequest = onDismiss) {
        Column(
            Modifier.fillMaxWidth().background(surface, r8).padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // A blank name picks the add title. Any partner whose stored name is blank gets that
            // title as well.
            Text(
                if (partner.name.isBlank()) "업체 추가" else "업체 수정",
                color = textMain, style = T.sheetTitle,
            )
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                FieldLabel("업체명", required = true)
                BoxonTextField(name, { name = it }, placeholder = "(주)예시상사")
            }
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                FieldLabel("유형")
                Row(
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    // The three chips act as a single choice. Each is selected only when type
                    // equals its value, and a click replaces type.
                    ColorChip(label(PartnerType.IN), selected = type == PartnerType.IN, onClick = { type = PartnerType.IN }, color = inText, bg = inBg)
                    ColorChip(label(PartnerType.OUT), selected = type == PartnerType.OUT, onClick = { type = PartnerType.OUT }, color = outText, bg = outBg)
                    ColorChip(label(PartnerType.BOTH), selected = type == PartnerType.BOTH, onClick = { type = PartnerType.BOTH }, color = aiText, bg = aiBg)
                }
            }
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                FieldLabel("연락처")
                // The phone keyboard type only changes the soft keyboard. The text is not
                // validated.
                BoxonTextField(phone, { phone = it }, placeholder = "02-000-0000",
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone))
            }
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                FieldLabel("담당 · 비고")
                BoxonTextField(memo, { memo = it }, placeholder = "담당 홍길동")
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                SecondaryButton(
                    "취소", onDismiss, modifier = Modifier.weight(1f),
                    height = 48.dp,
                )
                // copy keeps the original id and companyId, so a fresh partner and an existing one
                // reach savePartner the same way. Text fields are trimmed, so "  A " is saved as
                // "A". The button is disabled while the name is blank, including whitespace only.
                PrimaryButton(
                    "저장",
                    { onSave(partner.copy(
                        name = name.trim(), type = type,
                        phone = phone.trim(), memo = memo.trim(),
                    )) },
                    height = 48.dp, enabled = name.isNotBlank(),
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}
