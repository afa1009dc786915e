/*
 * Launches as a first-time user and saves a screenshot with the notice open. It then opens every
 * tab and every entry on Mine, checking each screen's key text, and follows the privacy policy's
 * web link. After recreation, the notice must be gone and its acknowledgement stored.
 */
package com.dorbetia.app

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.dorbetia.app.data.SettingsStore
import com.dorbetia.app.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** Starts the app as a new user; also the README's start command (screenshot in target/start.png). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp-xhdpi")
class StartTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private fun waitFor(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    /**
     * PixelCopy delivers its result through the main looper, so the looper is idled before the
     * bitmap is compressed.
     */
    private fun screenshot(file: File) {
        val view = rule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        PixelCopy.request(rule.activity.window, Rect(0, 0, view.width, view.height), bitmap, {}, Handler(Looper.getMainLooper()))
        shadowOf(Looper.getMainLooper()).idle()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun newUserSeesNoticeThenEveryTabAndMineEntry() {
        waitFor("Got it")
        // Home figures already show behind the notice, so the screenshot includes them.
        waitFor("¥3,754.00")
        screenshot(File("target/start.png"))
        rule.onNodeWithText("Got it").performClick()
        waitFor("Month income")
        rule.onNodeWithText("¥12,000.00").assertExists()

        for ((tab, shows) in listOf("Transactions" to "Top up Alipay", "Budgets" to "Monthly total budget", "Mine" to "Import / Export")) {
            // Tab labels can appear elsewhere too, so the first match is clicked.
            rule.onAllNodes(hasText(tab))[0].performClick()
            waitFor(shows)
        }
        val entries = listOf(
            "Settings" to "Large expense threshold", "Categories" to "Dining", "Import / Export" to "Save CSV",
            "Recurring" to "Due entries are added", "Privacy policy" to "What is stored",
        )
        for ((entry, shows) in entries) {
            rule.onNodeWithText(entry).performClick()
            waitFor(shows)
            // Back must return to Mine before the next entry is opened.
            rule.activity.onBackPressedDispatcher.onBackPressed()
            waitFor("Mine")
        }
        rule.onNodeWithText("Privacy policy").performClick()
        waitFor("sends no data to any server")
        rule.onNodeWithText("Open on the web").performClick()
        // The web link starts a VIEW intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(rule.activity).nextStartedActivity.action)

        rule.activityRule.scenario.recreate()
        rule.waitForIdle()
        // An acknowledged notice is not shown again after recreation.
        assertTrue(rule.onAllNodes(hasText("Got it")).fetchSemanticsNodes().isEmpty())
        assertTrue(SettingsStore(rule.activity).settings.value.privacyAcknowledged)
    }
}
