/*
 * Shared helpers and Compose building blocks for the screens: quantity formatting, partner type
 * labels, a one-line text field, labels, buttons, chips, a card, an empty state and a confirm
 * dialog. For example, formatQty(1006.0) gives "1,006" and formatQty(1.23456) gives "1.235".
 * Everything draws with the theme's colors, the text styles in T and the 8 dp rounded shape r8, so
 * a change there reaches every screen that uses these pieces.
 */
package com.selvalix.smartaistock.ui.common

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.selvalix.smartaistock.data.PartnerType
import com.selvalix.smartaistock.ui.theme.T
import com.selvalix.smartaistock.ui.theme.aiBg
import com.selvalix.smartaistock.ui.theme.aiText
import com.selvalix.smartaistock.ui.theme.border
import com.selvalix.smartaistock.ui.theme.errRaw
import com.selvalix.smartaistock.ui.theme.inBg
import com.selvalix.smartaistock.ui.theme.inText
import com.selvalix.smartaistock.ui.theme.navy
import com.selvalix.smartaistock.ui.theme.outBg
import com.selvalix.smartaistock.ui.theme.outText
import com.selvalix.smartaistock.ui.theme.r8
import com.selvalix.smartaistock.ui.theme.surface
import com.selvalix.smartaistock.ui.theme.textMain
import com.selvalix.smartaistock.ui.theme.textMuted
import com.selvalix.smartaistock.ui.theme.textSub
import java.text.DecimalFormat

/** A quantity as text: thousands grouped, whole numbers without ".0". */
fun formatQty(qty: Double): String = DecimalFormat("#,##0.###").format(qty)

/**
 * The when covers all three enum values as an expression, so adding a PartnerType value fails to
 * compile here until it gets a label.
 */
fun label(type: PartnerType) = when (type) {
    PartnerType.IN -> "입고처"
    PartnerType.OUT -> "출고처"
    PartnerType.BOTH -> "입출고"
}

/** One-line text field; the placeholder shows while it is empty. */
@Composable
fun BoxonTextField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String = "",
    compactHeight: Dp = 48.dp,
    leadingIcon: (@Composable () -> Unit)? = null,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
) {
    // The field draws its own background and border with r8. The decoration box lays out the
    // optional icon, then stacks the placeholder and the editable text in one Box.
    BasicTextField(
        value, onValueChange,
        Modifier.fillMaxWidth().height(compactHeight).background(surface, r8).border(1.dp, border, r8),
        textStyle = T.label.copy(color = textMain),
        keyboardOptions = keyboardOptions,
        singleLine = true,
        decorationBox = { field ->
            Row(Modifier.padding(horizontal = 12.dp), Arrangement.spacedBy(8.dp), Alignment.CenterVertically) {
                leadingIcon?.invoke()
                Box(Modifier.weight(1f)) {
                    // Only an empty value shows the placeholder, so a value of spaces hides it;
                    // the tests then find such a field by its spaces.
                    if (value.isEmpty()) Text(placeholder, color = textMuted, style = T.label)
                    // Drawn after the placeholder, so the editable text sits on top of it.
                    field()
                }
            }
        },
    )
}

@Composable
fun FieldLabel(text: String, required: Boolean = false) {
    Row {
        Text(text, color = textSub, style = T.label)
        // Required fields get a red asterisk after the label.
        if (required) Text(" *", color = errRaw, style = T.label)
    }
}

@Composable
fun PrimaryButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier, height: Dp = 48.dp, enabled: Boolean = true) {
    // The positional arguments are onClick, modifier, enabled, shape and colors, in that order.
    Button(onClick, modifier.height(height), enabled, r8, ButtonDefaults.buttonColors(containerColor = navy)) {
        Text(text, style = T.cardTitle)
    }
}

@Composable
fun SecondaryButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier, height: Dp = 48.dp) {
    // Uses the same height parameter and shape as PrimaryButton, but a theme border instead of a
    // navy fill.
    OutlinedButton(onClick, modifier.height(height), shape = r8, border = BorderStroke(1.dp, border)) {
        Text(text, color = textMain, style = T.cardTitle)
    }
}

/** A selectable chip: [color] text on [bg] while selected. */
@Composable
fun ColorChip(text: String, selected: Boolean, onClick: () -> Unit, color: Color, bg: Color) {
    // Clip comes before background, so the fill is rounded. selectable puts the selected state
    // into semantics, which the tests match with isSelectable. The padding comes after it, so it
    // is part of the tap area.
    Text(
        text, color = if (selected) color else textSub, style = T.chip,
        modifier = Modifier.clip(r8).background(if (selected) bg else surface).border(1.dp, if (selected) bg else border, r8)
            .selectable(selected, onClick = onClick).padding(horizontal = 12.dp, vertical = 6.dp),
    )
}

/**
 * A selected chip shows white text on navy; an unselected one shows the sub-text color on white.
 */
@Composable
fun BoxonChip(text: String, selected: Boolean, onClick: () -> Unit) = ColorChip(text, selected, onClick, surface, navy)

/**
 * Always passes selected as true with a no-op click, so the badge keeps its type's colors and
 * tapping it does nothing.
 */
@Composable
fun PartnerTypeBadge(type: PartnerType) = when (type) {
    PartnerType.IN -> ColorChip(label(type), true, {}, inText, inBg)
    PartnerType.OUT -> ColorChip(label(type), true, {}, outText, outBg)
    PartnerType.BOTH -> ColorChip(label(type), true, {}, aiText, aiBg)
}

@Composable
fun BoxonCard(content: @Composable ColumnScope.() -> Unit) {
    // Padding comes after the border, so the content is inset 14 dp inside it.
    Column(Modifier.fillMaxWidth().background(surface, r8).border(1.dp, border, r8).padding(14.dp), content = content)
}

/**
 * Title and sub text of an empty list, with a button when [actionLabel] is given. It is raised above
 * a list drawn after it in the same Box, so that its button, not the list, takes the tap.
 */
@Composable
fun EmptyState(title: String, sub: String, actionLabel: String? = null, onAction: () -> Unit = {}) {
    Column(
        Modifier.zIndex(1f).fillMaxWidth().padding(horizontal = 24.dp, vertical = 48.dp),
        Arrangement.spacedBy(8.dp), Alignment.CenterHorizontally,
    ) {
        Text(title, color = textMain, style = T.listTitle)
        Text(sub, color = textSub, style = T.caption, textAlign = TextAlign.Center)
        // With a null actionLabel there is no button, and onAction is never called.
        if (actionLabel != null) PrimaryButton(actionLabel, onAction, Modifier.padding(top = 8.dp))
    }
}

@Composable
fun ConfirmDialog(title: String, message: String, onConfirm: () -> Unit, onDismiss: () -> Unit) {
    // Tapping outside the dialog or pressing back calls onDismiss, the same as the cancel button.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onConfirm) { Text("확인", color = errRaw, style = T.label) } },
        dismissButton = { TextButton(onDismiss) { Text("취소", color = textSub, style = T.label) } },
        title = { Text(title, color = textMain, style = T.sheetTitle) },
        text = { Text(message, color = textSub, style = T.label) },
        containerColor = surface,
    )
}
