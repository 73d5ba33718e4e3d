package com.selvalix.smartaistock

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class StockScreenTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun balancesAreSummedPerWarehouseAndItemAndFiltered(): Unit = with(rule) {
        addWarehouse("A창고")
        addWarehouse("B창고")
        addInbound("A창고", "Apple", "880111", "3")
        addInbound("A창고", "Apple", "880111", "2")
        addInbound("A창고", "Banana", "", "1")
        addInbound("B창고", "Apple", "880111", "1000")
        waitForText("1,006")
        onNodeWithText("3").assertExists()
        onNodeWithText("5").assertExists()
        onAllNodesWithText("880111").assertCountEquals(2)

        chip("B창고").performClick()
        onAllNodesWithText("1,000").assertCountEquals(2)
        onNodeWithText("Banana").assertDoesNotExist()

        onNodeWithText("전체").performClick()
        field("품목명 · 바코드 검색").performTextInput("aPPLE")
        waitForText("1,005")
        onNodeWithText("Banana").assertDoesNotExist()
        field("aPPLE").performTextReplacement("0111")
        onNodeWithText("1,005").assertExists()
        field("0111").performTextReplacement("Kiwi")
        onNodeWithText("검색 결과가 없습니다").assertExists()

        tab("창고")
        waitForText("2품목 · 6")
        onNodeWithText("1품목 · 1,000").assertExists()
    }
}
