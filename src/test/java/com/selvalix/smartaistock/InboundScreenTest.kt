package com.selvalix.smartaistock

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.selvalix.smartaistock.data.Partner
import com.selvalix.smartaistock.data.PartnerType
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class InboundScreenTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun emptyStockLeadsToInboundWhichShowsInStock(): Unit = with(rule) {
        runBlocking {
            val repo = getAppContainer(activity).repo
            repo.savePartner(Partner(companyId = 1, name = "가나상사", type = PartnerType.IN))
            repo.savePartner(Partner(companyId = 1, name = "다라유통", type = PartnerType.OUT))
        }
        addWarehouse("본점")
        tab("재고")
        waitForText("아직 재고가 없습니다")
        onNodeWithText("입고 전표 등록").performClick()
        onNodeWithText("입고").assertIsSelected()
        waitForText("본점")
        chip("본점").performClick()
        onNodeWithText("다라유통").assertDoesNotExist()
        chip("가나상사").performClick()
        field("가나상사").assertExists()

        field("품목명").performTextInput("볼펜 ")
        field("0").performTextInput("0")
        onNodeWithText("저장").assertIsNotEnabled()
        field("0").performTextReplacement("12")
        field("볼펜 ").performTextReplacement(" ")
        onNodeWithText("저장").assertIsNotEnabled()
        field(" ").performTextReplacement("볼펜 ")
        onNodeWithText("저장").assertIsEnabled().performScrollTo().performClick()
        waitForText("볼펜")
        onNodeWithText("재고").assertIsSelected()
        onAllNodesWithText("본점").assertCountEquals(2)
        onAllNodesWithText("12").assertCountEquals(2)
    }
}
