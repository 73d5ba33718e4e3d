/*
 * Drives the running app through its Compose semantics tree. Each test taps tabs, types into
 * fields found by their text or placeholder, saves, and waits for the results that the
 * repository's Dispatchers.IO writes bring to the screen. Some tests seed data through the
 * repository from getAppContainer and replace the activity's content with a single screen so they
 * can change the company id. The private helpers at the end wrap the repeated steps, and their
 * waits give up after 5 seconds.
 */
package com.selvalix.smartaistock

import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.printToString
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.selvalix.smartaistock.data.Partner
import com.selvalix.smartaistock.data.PartnerType
import com.selvalix.smartaistock.data.Warehouse
import com.selvalix.smartaistock.ui.inbound.InboundScreen
import com.selvalix.smartaistock.ui.stock.StockScreen
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/**
 * The jobs, each driven on the screens of MainActivity, which Android starts from the manifest.
 * The README's start command runs the first test, which prints the stock tab.
 */
@RunWith(AndroidJUnit4::class)
class MainActivityTest {
    /**
     * Launches MainActivity before each test and gives access to both the activity and the
     * composed UI.
     */
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun startsOnStockTabAndShowsEachTab(): Unit = with(rule) {
        // getAppContainer casts the application context to App, so this checks that App is the
        // application class.
        assertTrue(activity.application is App)
        waitForText("아직 재고가 없습니다")
        // Prints the stock tab's whole semantics tree, with no depth limit.
        println(onRoot().printToString(Int.MAX_VALUE))
        tab("창고")
        waitForText("창고 추가")
        tab("업체")
        waitForText("등록된 업체가 없습니다")
        tab("입고")
        waitForText("등록된 창고가 없습니다")
        // The inbound empty state has no action, so that tab shows no add button.
        onNodeWithText("창고 추가").assertDoesNotExist()
    }

    @Test fun addEditAndDeletePartner(): Unit = with(rule) {
        tab("업체")
        waitForText("등록된 업체가 없습니다")
        onAllNodesWithText("업체 추가").onFirst().performClick()
        // A name of spaces only is blank, so save stays disabled. Because a non-empty value hides
        // the placeholder, the field is then found by its spaces.
        field("(주)예시상사").performTextInput("   ")
        onNodeWithText("저장").assertIsNotEnabled()
        field("   ").performTextReplacement("  한빛상사 ")
        onNodeWithText("출고처").performClick()
        field("02-000-0000").performTextInput("02-123-4567 ")
        save()
        // This exact-text wait passes only if the saved name is shown without the padding typed
        // above.
        waitForText("한빛상사")
        onNodeWithText("출고처").assertExists()
        onNodeWithText("02-123-4567").assertExists()
        renameThenDelete("한빛상사", "두리상사", "등록된 업체가 없습니다")
    }

    @Test fun addEditAndDeleteWarehouse(): Unit = with(rule) {
        tab("창고")
        waitForText("등록된 창고가 없습니다")
        onAllNodesWithText("창고 추가").onFirst().performClick()
        onNodeWithText("저장").assertIsNotEnabled()
        field("본사창고").performTextInput(" 중앙창고  ")
        field("경기 예시시 샘플로 1").performTextInput(" 서울 ")
        save()
        waitForText("중앙창고")
        onNodeWithText("서울").assertExists()
        // A new warehouse has no movements, so its summary reads zero items and a quantity of
        // zero.
        onNodeWithText("0품목 · 0").assertExists()
        renameThenDelete("중앙창고", "제2창고", "등록된 창고가 없습니다")
    }

    @Test fun warehouseWithMovementsIsNotDeleted(): Unit = with(rule) {
        addWarehouse("본점")
        addInbound("본점", "볼펜", "", "5")
        tab("창고")
        waitForText("1품목 · 5")
        // The delete throws inside the write, so the transaction rolls back and the warehouse
        // stays.
        onNodeWithText("삭제").performClick()
        onNodeWithText("확인").performClick()
        // This is the message from the check in Repository.deleteWarehouse.
        waitForText("입출고 이력이 있는 창고는 삭제할 수 없습니다.")
        onNodeWithText("본점").assertExists()
    }

    @Test fun balancesAreSummedPerWarehouseAndItemAndFiltered(): Unit = with(rule) {
        addWarehouse("A창고")
        addWarehouse("B창고")
        // Movements are summed per warehouse and item: A/Apple 3 + 2 = 5, A/Banana 1 and B/Apple
        // 1000, which total 1006. Only the two Apple rows carry barcode 880111, because Banana's
        // empty barcode is read as null.
        addInbound("A창고", "Apple", "880111", "3")
        addInbound("A창고", "Apple", "880111", "2")
        addInbound("A창고", "Banana", "", "1")
        addInbound("B창고", "Apple", "880111", "1000")
        waitForText("1,006")
        onNodeWithText("3").assertExists()
        onNodeWithText("5").assertExists()
        onAllNodesWithText("880111").assertCountEquals(2)

        // Filtering to B leaves only the B/Apple row of 1000.
        chip("B창고").performClick()
        onAllNodesWithText("1,000").assertCountEquals(2)
        onNodeWithText("Banana").assertDoesNotExist()

        onNodeWithText("전체").performClick()
        // The mixed-case search still finds Apple in both warehouses, 5 + 1000 = 1005. The barcode
        // fragment below finds the same rows.
        field("품목명 · 바코드 검색").performTextInput("aPPLE")
        waitForText("1,005")
        onNodeWithText("Banana").assertDoesNotExist()
        field("aPPLE").performTextReplacement("0111")
        onNodeWithText("1,005").assertExists()
        field("0111").performTextReplacement("Kiwi")
        onNodeWithText("검색 결과가 없습니다").assertExists()

        tab("창고")
        // Per warehouse, A holds 2 items totalling 5 + 1 = 6, and B holds one item of 1000.
        waitForText("2품목 · 6")
        onNodeWithText("1품목 · 1,000").assertExists()
    }

    @Test fun selectedWarehouseIsDroppedWhenTheCompanyChanges(): Unit = with(rule) {
        runBlocking {
            val repo = getAppContainer(activity).repo
            // Seeds one warehouse per company straight through the repository, with siteId 1 and
            // 2. Each company then gets one inbound line in the first warehouse read for it.
            repo.saveWarehouse(Warehouse(siteId = 1, name = "A창고"))
            repo.saveWarehouse(Warehouse(siteId = 2, name = "C창고"))
            for (c in 1L..2L) repo.addInbound(c, repo.warehouses(c).first()[0].id, "", "Kiwi$c", "", 1.0)
        }
        var company by mutableLongStateOf(1L)
        // Replaces the tabs with a single StockScreen whose company id comes from mutable state,
        // so changing company recomposes it.
        runOnIdle { activity.setContent { StockScreen(company) {} } }
        chip("A창고").performClick()
        runOnIdle { company = 2L }
        // Kiwi2 appears only if company 1's A창고 filter was dropped, since filtering by that
        // warehouse would exclude company 2's row.
        waitForText("Kiwi2")

        runOnIdle { company = 1L; activity.setContent { InboundScreen(company) {} } }
        chip("A창고").performClick()
        field("품목명").performTextInput("Pen")
        field("0").performTextInput("1")
        // remember(companyId) in InboundScreen resets the picked warehouse to null, so save must
        // be disabled even though item and quantity are filled.
        runOnIdle { company = 2L }
        // Waits for company 2's warehouse list, which shows the screen has recomposed for the new
        // company.
        chip("C창고")
        onNodeWithText("저장").assertIsNotEnabled()
    }

    @Test fun emptyStockLeadsToInboundWhichShowsInStock(): Unit = with(rule) {
        runBlocking {
            val repo = getAppContainer(activity).repo
            // One IN partner and one OUT partner: the inbound screen lists only the IN one as a
            // chip.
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
        // The quantity field now holds "0", which parses to 0.0 and keeps save disabled.
        field("0").performTextInput("0")
        onNodeWithText("저장").assertIsNotEnabled()
        field("0").performTextReplacement("12")
        // A blank item name disables save again.
        field("볼펜 ").performTextReplacement(" ")
        onNodeWithText("저장").assertIsNotEnabled()
        field(" ").performTextReplacement("볼펜 ")
        // Scrolls to the button before clicking, in case the form is taller than the screen.
        onNodeWithText("저장").assertIsEnabled().performScrollTo().performClick()
        waitForText("볼펜")
        // onSaved has switched to the stock tab.
        onNodeWithText("재고").assertIsSelected()
        onAllNodesWithText("본점").assertCountEquals(2)
        onAllNodesWithText("12").assertCountEquals(2)
    }
}

/** Waits for a text that a write on Dispatchers.IO brings to the screen. */
private fun ComposeTestRule.waitForText(text: String) =
    waitUntil(5_000) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

/** The text field that shows [textOrPlaceholder]. */
private fun ComposeTestRule.field(textOrPlaceholder: String) = onNode(hasSetTextAction() and hasText(textOrPlaceholder))

/** The chip (warehouse, partner or filter) that shows [text], once its list has been read. */
private fun ComposeTestRule.chip(text: String) = (hasText(text) and isSelectable()).let { chip ->
    waitUntil(5_000) { onAllNodes(chip).fetchSemanticsNodes().isNotEmpty() }
    // The node is returned only after the wait, so the caller's click finds a chip that is already
    // on screen.
    onNode(chip)
}

/** Saves the open dialog and waits until the write is done and the dialog has closed. */
private fun ComposeTestRule.save() {
    onNodeWithText("저장").performClick()
    // Throws if the dialog is still open after 5 seconds, for example when save is disabled.
    waitUntil(5_000) { onAllNodesWithText("저장").fetchSemanticsNodes().isEmpty() }
}

/**
 * Clicks the bottom bar item with this exact label.
 */
private fun ComposeTestRule.tab(name: String) = onNodeWithText(name).performClick()

/** Renames the one listed record in its dialog, then deletes it through the confirm dialog. */
private fun ComposeTestRule.renameThenDelete(old: String, new: String, emptyText: String) {
    onNodeWithText("수정").performClick()
    field(old).performTextReplacement(new)
    save()
    waitForText(new)
    onNodeWithText("삭제").performClick()
    onNodeWithText("확인").performClick()
    waitForText(emptyText)
}

/** Adds a warehouse through the 창고 tab, by its floating button. */
private fun ComposeTestRule.addWarehouse(name: String) {
    tab("창고")
    // Takes the last match, because more than one node can show this text.
    onAllNodesWithText("창고 추가").onLast().performClick()
    field("본사창고").performTextInput(name)
    save()
    waitForText(name)
}

/** Registers an inbound slip through the 입고 tab; saving shows the stock tab. */
private fun ComposeTestRule.addInbound(warehouse: String, item: String, barcode: String, qty: String) {
    tab("입고")
    chip(warehouse).performClick()
    field("품목명").performTextInput(item)
    field("선택").performTextInput(barcode)
    field("0").performTextInput(qty)
    onNodeWithText("저장").performScrollTo().performClick()
    // Waits for text that appears once onSaved has switched to the stock tab, so the next step
    // starts after the save has finished.
    waitForText("총 수량 ")
}
