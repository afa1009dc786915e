/*
 * Walks the category screen end to end. It adds a Tea category and checks that the budget add
 * dialog offers it, then renames it and deletes it. Finally it tries to delete Dining, which is in
 * use: that must be refused with a dialog, and the row must stay.
 */
package com.dorbetia.app

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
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
@Config(qualifiers = "h2000dp") // a width qualifier hangs a text field in a dialog (robolectric#8460)
class CategoriesTest {
    @get:Rule val rule = createAndroidComposeRule<com.dorbetia.app.ui.MainActivity>()

    /**
     * Checks once without waiting; waitFor and gone poll it for up to 5000 ms.
     */
    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    private fun waitFor(text: String) = rule.waitUntil(5000) { shown(text) }

    private fun gone(text: String) = rule.waitUntil(5000) { !shown(text) }

    private fun click(text: String) = rule.onNodeWithText(text).performClick()

    /**
     * Matches the Delete control inside the row that has the given text, so each row's button can
     * be told apart.
     */
    private fun deleteRow(text: String) =
        rule.onNode(hasText("Delete") and hasAnyAncestor(hasText(text))).performClick()

    @Test
    fun addRenameDeleteAndRefuseUsedCategory() {
        runBlocking { (rule.activity.application as DorbeTiaApp).startup.join() }
        click("Got it")
        click("Mine")
        click("Categories")
        waitFor("🍜 Dining")
        rule.onNodeWithContentDescription("New category").performClick()
        // Each empty field is matched by its label text.
        rule.onNode(hasSetTextAction() and hasText("Name")).performTextReplacement("Tea")
        rule.onNode(hasSetTextAction() and hasText("Emoji")).performTextReplacement("🍵")
        click("Save")
        waitFor("🍵 Tea")

        // Back leaves the category screen for the main tabs.
        rule.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        click("Budgets")
        // On Budgets, the add button is the clickable node with neither text nor description, and
        // its dialog must list the new category.
        rule.onNode(hasClickAction() and !hasText("", true) and !hasContentDescription("", true)).performClick()
        waitFor("🍵 Tea")
        click("Cancel")
        click("Mine")
        click("Categories")

        click("🍵 Tea")
        rule.onNodeWithText("Edit category").assertExists()
        // The edit field holds the current name, so it is matched by Tea.
        rule.onNode(hasSetTextAction() and hasText("Tea")).performTextReplacement("Green tea")
        click("Save")
        waitFor("🍵 Green tea")
        rule.onNodeWithText("🍵 Tea").assertDoesNotExist()

        deleteRow("🍵 Green tea")
        gone("🍵 Green tea")

        // Dining is in use, so deleting it is refused.
        deleteRow("🍜 Dining")
        waitFor("Cannot delete")
        rule.onNodeWithText("This category is used by transactions, budgets or recurring rules.").assertExists()
        click("OK")
        gone("Cannot delete")
        rule.onNodeWithText("🍜 Dining").assertExists()
    }
}
