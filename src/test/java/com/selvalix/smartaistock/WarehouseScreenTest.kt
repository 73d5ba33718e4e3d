package com.selvalix.smartaistock

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class WarehouseScreenTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun addEditAndDeleteWarehouse(): Unit = with(rule) {
        tab("창고")
        waitForText("등록된 창고가 없습니다")
        onAllNodesWithText("창고 추가").onFirst().performClick()
        onNodeWithText("저장").assertIsNotEnabled()
        field("본사창고").performTextInput(" 중앙창고  ")
        field("경기 예시시 샘플로 1").performTextInput(" 서울 ")
        onNodeWithText("저장").performClick()
        waitForText("중앙창고")
        onNodeWithText("서울").assertExists()
        onNodeWithText("0품목 · 0").assertExists()

        onNodeWithText("수정").performClick()
        field("중앙창고").performTextReplacement("제2창고")
        onNodeWithText("저장").performClick()
        waitForText("제2창고")

        onNodeWithText("삭제").performClick()
        onNodeWithText("확인").performClick()
        waitForText("등록된 창고가 없습니다")
    }

    @Test fun warehouseWithMovementsIsNotDeleted(): Unit = with(rule) {
        addWarehouse("본점")
        addInbound("본점", "볼펜", "", "5")
        tab("창고")
        waitForText("1품목 · 5")
        onNodeWithText("삭제").performClick()
        onNodeWithText("확인").performClick()
        waitForText("입출고 이력이 있는 창고는 삭제할 수 없습니다.")
        onNodeWithText("본점").assertExists()
    }
}
