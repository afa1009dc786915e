/*
 * Creates recurring rules, one through the Recurring screen and two directly in the repository,
 * then runs generation. It checks how many transactions each rule produced and the status the list
 * shows for each. Next it edits an amount from the list, which must add no entries, and deletes a
 * rule after confirming.
 */
package com.dorbetia.app

import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.dorbetia.app.domain.RecurringFrequency
import com.dorbetia.app.domain.RecurringRule
import com.dorbetia.app.domain.TxnKind
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.time.LocalDate
import java.time.format.DateTimeFormatter

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class RecurringTest {
    @get:Rule val rule = createAndroidComposeRule<com.dorbetia.app.ui.MainActivity>()

    private fun waitText(t: String, sub: Boolean = true) = rule.waitUntil(5000) {
        rule.onAllNodesWithText(t, substring = sub).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun rulesGenerateAndAreEditedFromTheList() {
        rule.onNodeWithText("Got it").performClick()
        val app = rule.activity.application as DorbeTiaApp
        val repo = app.repository
        runBlocking { app.startup.join() }
        val today = LocalDate.now()
        val cat = runBlocking { repo.categories.first() }.first { it.kind == TxnKind.EXPENSE }.id
        val acc = runBlocking { repo.accounts.first() }.first().id
        // Each seeded rule is a weekly 7.00 expense starting five weeks ago; the remaining
        // positional arguments follow RecurringRule's constructor.
        fun add(note: String, max: Int?, paused: Boolean) = runBlocking {
            repo.saveRule(RecurringRule(0, 700, TxnKind.EXPENSE, cat, acc, note, RecurringFrequency.WEEKLY,
                today.minusWeeks(5), null, max, 0, null, paused))
        }
        // Capped allows two occurrences, so it ends after two entries even though five weeks have
        // passed.
        add("Capped", 2, false)
        // Held is paused, so it generates nothing.
        add("Held", null, true)
        // Counts only transactions linked to a rule, matched by their note.
        fun count(note: String) = runBlocking { repo.backup().transactions }.count { it.note == note && it.recurringRuleId != null }

        rule.onNodeWithText("Mine").performClick()
        rule.onNodeWithText("Recurring").performClick()
        rule.onNodeWithContentDescription("New recurring rule").performClick()
        // Saving with no amount is rejected with the message awaited next.
        rule.onNodeWithText("Save").performClick()
        waitText("Enter an amount above zero")
        rule.onNodeWithText("Amount").performTextInput("12.5")
        rule.onNodeWithText("Note").performTextInput("Gym")
        rule.onNodeWithText("Start date: $today").performClick()
        val start = today.minusMonths(3)
        // Switches the date picker to typed input, where the date is entered as digits in MMddyyyy
        // order.
        rule.onNodeWithContentDescription("text input mode", substring = true).performClick()
        rule.onNode(hasSetTextAction() and hasText("Date", substring = true)).performTextReplacement(
            start.format(DateTimeFormatter.ofPattern("MMddyyyy")))
        rule.onNodeWithText("OK").performClick()
        rule.onNodeWithText("Start date: $start").assertExists()
        rule.onNodeWithText("Save").performClick()
        // A start three months back with the default frequency yields entries at the start and
        // one, two and three months later. The next entry is therefore four months after the
        // start, and Gym counts 4.
        waitText("Next ${start.plusMonths(4)}")
        runBlocking { repo.generateDueRecurring() }
        assertEquals(4, count("Gym"))
        assertEquals(2, count("Capped"))
        assertEquals(0, count("Held"))
        for ((note, status) in listOf("Gym" to "Active", "Capped" to "Ended", "Held" to "Paused"))
            rule.onNode(hasText(note, true) and hasText(status)).assertExists()

        // Opens the Gym rule by its amount.
        rule.onNodeWithText("¥12.50").performClick()
        rule.onNode(hasSetTextAction() and hasText("Amount")).performTextReplacement("30")
        rule.onNodeWithText("Save").performClick()
        waitText("¥30.00")
        // Editing must not regenerate past entries.
        assertEquals(4, count("Gym"))

        // Taps the first row's Delete, then the dialog's button, which is the last node labelled
        // Delete; the wait shows it was the Held rule that went.
        rule.onAllNodesWithText("Delete")[0].performClick()
        rule.onNodeWithText("Delete this rule?").assertExists()
        rule.onAllNodesWithText("Delete").onLast().performClick()
        rule.waitUntil(5000) { rule.onAllNodesWithText("Held", true).fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithText("¥30.00").assertExists()
    }
}
