package com.selvalix.smartaistock

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.printToString
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** The start: Android starts the app from its manifest; the README's start command runs this test. */
@RunWith(AndroidJUnit4::class)
class StartTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun startsOnStockTabAndShowsEachTab() {
        assertTrue(rule.activity.application is App)
        rule.waitForText("아직 재고가 없습니다")
        println(rule.onRoot().printToString(Int.MAX_VALUE))
        rule.onNodeWithText("창고").performClick()
        rule.waitForText("등록된 창고가 없습니다")
        rule.onNodeWithText("업체").performClick()
        rule.waitForText("등록된 업체가 없습니다")
        rule.onNodeWithText("입고").performClick()
        rule.waitForText("등록된 창고가 없습니다")
    }
}
