/*
 * Changes the large-expense threshold and the nudge days, and checks that both survive activity
 * recreation and move the Home alert. It then checks that clearing transactions and restoring demo
 * data each ask first, do nothing on Cancel and act on confirm.
 */
package com.dorbetia.app

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class SettingsTest {
    @get:Rule val rule = createAndroidComposeRule<com.dorbetia.app.ui.MainActivity>()

    /**
     * Both helpers match substrings and poll for up to 5000 ms.
     */
    private fun waitFor(text: String) = rule.waitUntil(5000) {
        rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    private fun gone(text: String) = rule.waitUntil(5000) {
        rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isEmpty()
    }

    private fun click(text: String) = rule.onNodeWithText(text).performClick()

    /**
     * Sends a system back, then lets the UI settle.
     */
    private fun back() {
        rule.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        rule.waitForIdle()
    }

    private fun openSettings() {
        click("Mine")
        click("Settings")
    }

    private fun start() {
        runBlocking { (rule.activity.application as DorbeTiaApp).startup.join() }
        click("Got it")
        // The Home large-expense alert at the default 1,000.00 threshold shows that startup is
        // done.
        waitFor("at or above ¥1,000.00")
    }

    @Test
    fun savedSettingsSurviveRecreateAndMoveTheLargeExpenseAlert() {
        start()
        openSettings()
        // Fields are found by their current values: 1,000.00 for the threshold and 3 for the days.
        rule.onNode(hasSetTextAction() and hasText("1,000.00")).performTextReplacement("500")
        rule.onNode(hasSetTextAction() and hasText("3")).performTextReplacement("7")
        click("Save")
        waitFor("Settings saved")
        // After recreation the values must come back from storage as 500.00 and 7.
        rule.activityRule.scenario.recreate()
        waitFor("500.00")
        rule.onNode(hasSetTextAction() and hasText("500.00")).assertExists()
        rule.onNode(hasSetTextAction() and hasText("7")).assertExists()
        click("Privacy policy")
        waitFor("Open on the web")
        back()
        back()
        click("Home")
        // Housing's 3,500 was already above 1,000; the alert now names 500 as the threshold.
        waitFor("Housing ¥3,500.00, at or above ¥500.00")
    }

    @Test
    fun clearAndRestoreAskFirst() {
        start()
        openSettings()
        click("Clear all transactions")
        click("Cancel")
        // Cancel closes the dialog and leaves the transactions in place.
        gone("Clear all transactions?")
        back()
        click("Transactions")
        waitFor("Lunch")
        openSettings()
        click("Clear all transactions")
        click("Clear")
        waitFor("All transactions cleared")
        back()
        click("Transactions")
        waitFor("No transactions this month")
        click("Home")
        // With no transactions, the rent and large-expense alerts are gone too.
        gone("Rent for this month")
        rule.onNodeWithText("Large expense").assertDoesNotExist()
        openSettings()
        click("Restore demo data")
        click("Cancel")
        gone("Restore demo data?")
        click("Restore demo data")
        click("Restore")
        waitFor("Demo data restored")
        back()
        click("Transactions")
        waitFor("Rent for this month")
    }
}
