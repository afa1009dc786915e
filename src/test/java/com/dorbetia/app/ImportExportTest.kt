/*
 * Exports the demo book to CSV and JSON through the system file picker, then imports them back
 * through the preview and its three modes, and ends with an unreadable file. The answer helper
 * takes the picker request the activity started and returns the chosen file as a successful
 * result. The app therefore reads and writes real files in a temporary folder.
 */
package com.dorbetia.app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.dorbetia.app.ui.MainActivity
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class ImportExportTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    private val app get() = rule.activity.application as DorbeTiaApp
    @get:Rule val dir = TemporaryFolder()

    private fun see(text: String) = rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Clicks, lets the UI settle so the picker launch is recorded, then replies to it with
     * RESULT_OK and the file's Uri.
     */
    private fun answer(button: String, file: File) {
        rule.onNodeWithText(button).performClick()
        rule.waitForIdle()
        val activity = shadowOf(rule.activity)
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    private fun pick(text: String, shows: String) {
        answer("Pick a file", File(dir.root, "in.txt").apply { writeText(text) })
        see(shows)
    }

    /**
     * Counts transactions through a repository backup.
     */
    private fun txns() = runBlocking { app.repository.backup().transactions.size }

    @Test fun exportsAndImports() {
        rule.onNodeWithText("Got it").performClick()
        runBlocking { app.startup.join() }
        rule.onNodeWithText("Mine").performClick()
        rule.onNodeWithText("Import / Export").performClick()
        val csv = File(dir.root, "out.csv")
        answer("Save CSV", csv)
        see("CSV saved")
        val lines = csv.readLines()
        assertEquals("date,type,amount,category,account,note", lines[0])
        // 17 lines: the header plus 16 demo transactions.
        assertEquals(17, lines.size)
        // An amount with a thousands separator is quoted, so its comma stays inside the field.
        assertTrue(lines.any { it.contains(",INCOME,\"12,000.00\",cat_salary,") })
        val json = File(dir.root, "out.json")
        answer("Save JSON backup", json)
        see("JSON backup saved")
        assertEquals(16, JSONObject(json.readText()).getJSONArray("transactions").length())
        val before = runBlocking { app.repository.backup() }

        // Importing the export again finds every row already present.
        pick(csv.readText(), "0 new, 16 duplicates")
        rule.onNodeWithText("Skip duplicates").performClick()
        see("Imported 0, skipped 16")
        assertEquals(16, txns())

        val today = LocalDate.now()
        // Each pass imports the header, one exported row that already exists, and two new rows
        // whose notes carry the mode name, so they differ from pass to pass. Skip adds 2 to 16,
        // giving 18; Import all adds 3, giving 21; Replace keeps only the 3 imported rows.
        for ((mode, done, after) in listOf(
            Triple("Skip duplicates", "Imported 2, skipped 1", 18),
            Triple("Import all", "Imported 3, skipped 0", 21),
            Triple("Replace existing", "Imported 3, skipped 0", 3),
        )) {
            // The doubled quotes inside the quoted note are CSV escapes, read back as Pens, "red"
            // followed by the mode. Books and Wallet must be created as a new category and
            // account.
            pick("${lines[0]}\n${lines[1]}\n$today,EXPENSE,12.50,Books,Wallet,\"Pens, \"\"red\"\" $mode\"\n$today,INCOME,3,cat_salary,account_type_cash,$mode\n", "2 new, 1 duplicates")
            rule.onNodeWithText(mode).performClick()
            see(done)
            assertEquals(after, txns())
        }
        val book = runBlocking { app.repository.backup() }
        assertTrue(book.categories.any { it.name == "Books" } && book.accounts.any { it.name == "Wallet" })
        assertTrue(book.transactions.any { it.note == "Pens, \"red\" Replace existing" && it.amountCents == 1250L })

        runBlocking { app.repository.clearTransactions() }
        pick(json.readText(), "Preview (JSON)")
        see("16 new, 0 duplicates")
        rule.onNodeWithText("Replace existing").performClick()
        see("Imported 16, skipped 0")
        // Replacing from the JSON backup restores exactly the data captured right after export.
        assertEquals(before, runBlocking { app.repository.backup() })

        // Text that is neither CSV nor JSON shows the read error.
        pick("hello\nworld", "The file could not be read")
    }
}
