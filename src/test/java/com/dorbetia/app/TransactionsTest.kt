/*
 * Seeds one income, two transfers and one expense straight into the database, then drives the
 * Compose UI to check the month summary, month paging, editing with validation, and deletion of a
 * transaction. The repository and DAOs come from the running application, so the seeded rows and
 * the screens share one database. The startup job must finish before seeding.
 */
package com.dorbetia.app

import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.espresso.Espresso
import com.dorbetia.app.data.TransactionEntity
import com.dorbetia.app.data.noonMillis
import com.dorbetia.app.ui.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.time.LocalDate

/**
 * Runs under Robolectric on a 411dp by 2000dp screen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class TransactionsTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Polls for up to 5000 ms; waitUntil throws if no node with the text appears by then.
     */
    private fun waitFor(text: String, substring: Boolean = false) = rule.waitUntil(5000) {
        rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }

    private fun waitGone(text: String) = rule.waitUntil(5000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    /**
     * Picks the editable node whose text matches the label, so the amount and note inputs can be
     * found by label.
     */
    private fun field(label: String) = rule.onNode(hasSetTextAction() and hasText(label))

    @Test
    fun dayHeaderEditAndDelete() {
        val app = rule.activity.application as DorbeTiaApp
        val repo = app.repository
        // The block's value is what the expense insert returns, later passed to getTxn to read the
        // row back.
        val lunch = runBlocking {
            // Waits for startup so that the category and account lookups below find their rows.
            app.startup.join()
            repo.clearTransactions()
            val cats = app.db.categoryDao().getAll().associate { it.name to it.id }
            val accs = app.db.accountDao().getAll().associate { it.name to it.id }
            val at = LocalDate.now().noonMillis()
            // Every row gets the same noon timestamp, so all land in the current month; getValue
            // throws on an unknown name.
            suspend fun add(cents: Long, kind: String, cat: String, note: String, to: Long? = null) =
                app.db.transactionDao().insert(TransactionEntity(amountCents = cents, kind = kind, occurredAt = at, categoryId = cats.getValue(cat),
                    accountId = accs.getValue("account_type_bank"), note = note, createdAt = at, updatedAt = at, transferToAccountId = to))
            add(30000, "INCOME", "cat_salary", "Test pay")
            // The two transfers total 5000 + 2000 = 7000 cents, shown as ¥70.00.
            for (cents in listOf(5000L, 2000L)) add(cents, "TRANSFER", "cat_other", "", accs["account_type_alipay"])
            add(10000, "EXPENSE", "cat_dining", "Test lunch")
        }
        rule.onNodeWithText("Got it").performClick()

        // Home's rows open the same edit screen.
        waitFor("Test lunch", true)
        rule.onNodeWithText("Test lunch", true).performClick()
        waitFor("Edit transaction")
        Espresso.pressBack()

        // Index 0 because more than one node carries this text.
        rule.onAllNodesWithText("Transactions")[0].performClick()
        waitFor("Transfers ¥70.00")
        rule.onNodeWithText("¥200.00").assertExists()
        rule.onNodeWithContentDescription("Next month").performClick()
        // The next month is empty because every seeded row is dated today.
        waitFor("No transactions this month")
        rule.onNodeWithContentDescription("Previous month").performClick()
        waitFor("Test lunch", true)

        rule.onNodeWithText("Test lunch", true).performClick()
        waitFor("Edit transaction")
        waitFor("Transport", true)
        rule.onAllNodesWithText("Salary", true).assertCountEquals(0)
        // Both a non-number and zero must show the error and leave the stored amount at 10000
        // cents.
        for (bad in listOf("abc", "0")) {
            field("Amount").performTextReplacement(bad)
            rule.onNodeWithText("Save").performClick()
            waitFor("Enter an amount above zero")
        }
        assertEquals(10000L, runBlocking { repo.getTxn(lunch) }!!.amountCents)
        field("Amount").performTextReplacement("150")
        rule.onNodeWithText("Transport", true).performClick()
        field("Note").performTextReplacement("Taxi ride")
        rule.onNodeWithText("Save").performClick()
        waitGone("Edit transaction")
        rule.onNodeWithText("-¥150.00").assertExists()
        rule.onNodeWithText("¥150.00").assertExists()
        rule.onNodeWithText("Taxi ride · Bank card", true).assertExists()
        rule.onNodeWithText("Transport", true).assertExists()

        rule.onNodeWithText("Test pay", true).performClick()
        waitFor("Edit transaction")
        rule.onNodeWithText("Delete").performClick()
        waitFor("Delete transaction?")
        // The second "Delete" node is the dialog's confirm button.
        rule.onAllNodesWithText("Delete")[1].performClick()
        waitGone("Edit transaction")
        rule.onAllNodesWithText("Test pay", true).assertCountEquals(0)
        rule.onAllNodesWithText("-¥150.00").assertCountEquals(2)
    }
}
