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
class PartnerScreenTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun addEditAndDeletePartner(): Unit = with(rule) {
        tab("업체")
        waitForText("등록된 업체가 없습니다")
        onAllNodesWithText("업체 추가").onFirst().performClick()
        field("(주)예시상사").performTextInput("   ")
        onNodeWithText("저장").assertIsNotEnabled()
        field("   ").performTextReplacement("  한빛상사 ")
        onNodeWithText("출고처").performClick()
        field("02-000-0000").performTextInput("02-123-4567 ")
        onNodeWithText("저장").performClick()
        waitForText("한빛상사")
        onNodeWithText("출고처").assertExists()
        onNodeWithText("02-123-4567").assertExists()

        onNodeWithText("수정").performClick()
        field("한빛상사").performTextReplacement("두리상사")
        onNodeWithText("저장").performClick()
        waitForText("두리상사")

        onNodeWithText("삭제").performClick()
        onNodeWithText("확인").performClick()
        waitForText("등록된 업체가 없습니다")
    }
}
