/*
 * Checks the Home overview against the demo data plus one extra expense. It covers the month
 * totals and their change from last month, the budget and large-expense alerts, PNG and PDF
 * sharing, and the previous month's view. A second test shows that a dismissed inactivity nudge
 * stays hidden for the rest of the day, even after the activity is recreated.
 */
package com.dorbetia.app

import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.dorbetia.app.data.SettingsStore
import com.dorbetia.app.data.TransactionEntity
import com.dorbetia.app.data.noonMillis
import com.dorbetia.app.data.toLocalDate
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeTest {
    @get:Rule val rule = createAndroidComposeRule<com.dorbetia.app.ui.MainActivity>()

    private val app get() = rule.activity.application as DorbeTiaApp

    /**
     * Dismisses the first-run notice, waits for startup, then runs setup directly against the
     * database or repository.
     */
    private fun start(setup: suspend () -> Unit) {
        rule.onNodeWithText("Got it").performClick()
        runBlocking { app.startup.join(); setup() }
    }

    /**
     * Inserts an expense of the given cents on day, in the first expense category and the first
     * account.
     */
    private fun addExpense(cents: Long, day: LocalDate) = runBlocking {
        val cat = app.db.categoryDao().getAll().first { it.kind == "EXPENSE" }.id
        val account = app.db.accountDao().getAll().first().id
        app.db.transactionDao().insert(TransactionEntity(0, cents, "EXPENSE", day.noonMillis(), cat, account, createdAt = 0, updatedAt = 0))
    }

    private fun waitFor(text: String) = rule.waitUntil(5000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun gone(text: String) = rule.onNodeWithText(text).assertDoesNotExist()

    /**
     * Taps a share button, takes the chooser intent the activity started, and reads the bytes
     * behind the inner send intent's stream Uri. Each non-null assertion fails the test if that
     * step is missing.
     */
    private fun shared(button: String): ByteArray {
        rule.onNodeWithText(button).performClick()
        val chooser = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        return app.contentResolver.openInputStream(uri)!!.readBytes()
    }

    @Test
    fun overviewAlertsAndShare() {
        start {
            addExpense(2000, LocalDate.now())
            // A 3,000 total budget: 3,774 spent is 774 over.
            app.repository.saveBudget(null, 3000_00)
        }
        // Expense 3,774 vs 4,395, income 12,000 vs 12,200, balance 8,226 vs 7,805.
        waitFor("¥3,774.00")
        // Income of 12,000 against 12,200 is a 1.6% drop that must read -1%; a balance of 8,226
        // against 7,805 is about 5.4% up and reads +5%.
        listOf("¥12,000.00", "¥8,226.00", "-14% vs last month", "-1% vs last month", "+5% vs last month", "Transfers this month: ¥500.00")
            .forEach { rule.onNodeWithText(it).assertExists() }
        val over = "Total budget: spent ¥3,774.00, ¥774.00 over budget"
        // Tapping the over-budget alert dismisses it, while the large-expense alert stays.
        rule.onNodeWithText(over).performClick()
        rule.waitForIdle()
        gone(over)
        rule.onNodeWithText("Large expense").assertExists()
        gone("Time to keep your book")

        val png = shared("Share image")
        assertNotNull(BitmapFactory.decodeByteArray(png, 0, png.size))
        // A PDF file starts with the bytes %PDF.
        assertEquals("%PDF", String(shared("Share PDF").copyOf(4)))

        // Last month's figures appear, and this month's expense total must be gone.
        rule.onNodeWithContentDescription("Previous month").performClick()
        waitFor("¥4,395.00")
        listOf("¥12,200.00", "¥7,805.00").forEach { rule.onNodeWithText(it).assertExists() }
        rule.onAllNodesWithText("New this month").assertCountEquals(3)
        gone("¥3,774.00")
    }

    @Test
    fun nudgeSnoozedForToday() {
        start {
            // Clearing first makes the five-day-old expense the latest entry.
            app.repository.clearTransactions()
            addExpense(500, LocalDate.now().minusDays(5))
        }
        waitFor("No entry for 5 days")
        rule.onNodeWithText("No entry for 5 days").performClick()
        rule.waitForIdle()
        gone("No entry for 5 days")
        // The dismissal is stored as a timestamp whose date is today.
        assertEquals(LocalDate.now(), SettingsStore(app).settings.value.nudgeDismissedAt.toLocalDate())
        rule.activityRule.scenario.recreate()
        rule.waitForIdle()
        gone("No entry for 5 days")
    }
}
