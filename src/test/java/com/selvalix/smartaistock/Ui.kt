package com.selvalix.smartaistock

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput

/** Waits for a text that a write on Dispatchers.IO brings to the screen. */
fun ComposeTestRule.waitForText(text: String) =
    waitUntil(5_000) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

/** The text field that shows [textOrPlaceholder]. */
fun ComposeTestRule.field(textOrPlaceholder: String) = onNode(hasSetTextAction() and hasText(textOrPlaceholder))

/** The chip (warehouse, partner or filter) that shows [text]. */
fun ComposeTestRule.chip(text: String) = onNode(hasText(text) and isSelectable())

fun ComposeTestRule.tab(name: String) = onNodeWithText(name).performClick()

/** Adds a warehouse through the 창고 tab, by its floating button. */
fun ComposeTestRule.addWarehouse(name: String) {
    tab("창고")
    onAllNodesWithText("창고 추가").onLast().performClick()
    field("본사창고").performTextInput(name)
    onNodeWithText("저장").performClick()
    waitForText(name)
}

/** Registers an inbound slip through the 입고 tab; saving shows the stock tab. */
fun ComposeTestRule.addInbound(warehouse: String, item: String, barcode: String, qty: String) {
    tab("입고")
    waitForText(warehouse)
    chip(warehouse).performClick()
    field("품목명").performTextInput(item)
    field("선택").performTextInput(barcode)
    field("0").performTextInput(qty)
    onNodeWithText("저장").performScrollTo().performClick()
    waitForText("총 수량 ")
}
