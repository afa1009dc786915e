/*
 * Drives the Budgets tab against the demo data. It edits the monthly total, adds a Dining budget
 * and clears it again, and checks the Home alert that budget raises. It then confirms that the add
 * dialog cannot save once every expense category has a budget. Each check polls for the expected
 * text, because saves reach the screen asynchronously.
 */
package com.dorbetia.app

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BudgetTest {
    @get:Rule val rule = createAndroidComposeRule<com.dorbetia.app.ui.MainActivity>()

    /**
     * Polls until any node shows the text, and fails after 5000 ms.
     */
    private fun see(text: String, substring: Boolean = false) = rule.waitUntil(5000) {
        rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Opens a budget dialog, optionally taps a category chip, replaces the one editable field with
     * amount, saves and lets the UI settle.
     */
    private fun edit(open: SemanticsNodeInteraction, amount: String, chip: String? = null) {
        open.performClick()
        chip?.let { rule.onNodeWithText(it).performClick() }
        rule.onNode(hasSetTextAction()).performTextReplacement(amount)
        rule.onNodeWithText("Save").performClick()
        rule.waitForIdle()
    }

    @Test
    fun budgetsTab() {
        rule.onNodeWithText("Got it").performClick()
        // Figures are read only after the app's startup job has finished.
        runBlocking { (rule.activity.application as DorbeTiaApp).startup.join() }
        rule.onNode(hasText("Budgets") and hasClickAction()).performClick()
        // This month's expenses: 3500 + 35 + 6 + 28 + 86 + 99 against the demo's ¥5,000.
        see("¥3,754.00 / ¥5,000.00")
        see("¥1,246.00 left")
        val totalCard = rule.onNode(hasText("Monthly total budget") and hasClickAction())
        // 3,754 spent against 3,000 is 754 over.
        edit(totalCard, "3000")
        see("¥3,754.00 / ¥3,000.00")
        see("Over by ¥754.00")
        // A non-numeric amount must leave the 3,000 total in place.
        edit(totalCard, "abc")
        see("¥3,754.00 / ¥3,000.00")

        // The + button: the only button with neither text nor description.
        val fab = rule.onNode(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button) and !hasText("", true) and !hasContentDescription("", true))
        // Dining has 63 spent this month, so a budget of 50 is 13 over.
        edit(fab, "50", "🍜 Dining")
        see("¥63.00 / ¥50.00")
        see("Over by ¥13.00")
        rule.onNode(hasText("Home") and hasClickAction()).performClick()
        see("Over budget")
        see("Dining: spent ¥63.00, ¥13.00 over budget")

        rule.onNode(hasText("Budgets") and hasClickAction()).performClick()
        // A blank amount removes the Dining budget, leaving no category budget.
        edit(rule.onNode(hasText("¥63.00 / ¥50.00") and hasClickAction()), " ")
        see("No category budget yet")
        // With every expense category budgeted, a new category budget has no category to save
        // under, and must not overwrite the total.
        val app = rule.activity.application as DorbeTiaApp
        // Gives each expense category a budget of 100 cents.
        runBlocking { app.db.budgetDao().insertAll(app.db.categoryDao().getAll().filter { it.kind == "EXPENSE" }.map { com.dorbetia.app.data.BudgetEntity(categoryId = it.id, amountCents = 100) }) }
        rule.waitUntil(5000) { rule.onAllNodesWithText("No category budget yet").fetchSemanticsNodes().isEmpty() }
        fab.performClick()
        rule.onNodeWithText("Save").assertIsNotEnabled()
        rule.onNodeWithText("Cancel").performClick()
        // The previous month still shows the 3,000 total set above.
        rule.onNodeWithContentDescription("Previous month").performClick()
        // Last month: 3500 + 156 + 42 + 399 + 230 + 68.
        see("¥4,395.00 / ¥3,000.00")
    }
}
