/*
 * Checks the rules behind the screens. String and color resources must resolve, privacy text must
 * split into blocks, and account balances must follow each kind of transaction. Yuan text must
 * parse to cents or to null. Home alerts must be chosen from budgets, large expenses and the
 * inactivity nudge. Only the alert test uses the activity, to run the alert builder inside a
 * composition.
 */
package com.dorbetia.app

import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.core.app.ApplicationProvider
import com.dorbetia.app.data.AccountEntity
import com.dorbetia.app.data.AppSettings
import com.dorbetia.app.data.BudgetStatus
import com.dorbetia.app.data.TransactionEntity
import com.dorbetia.app.data.accountsWithBalances
import com.dorbetia.app.data.noonMillis
import com.dorbetia.app.domain.Budget
import com.dorbetia.app.domain.Money
import com.dorbetia.app.domain.Txn
import com.dorbetia.app.domain.TxnKind
import com.dorbetia.app.ui.home.FinanceAlerts
import com.dorbetia.app.ui.home.HomeUi
import com.dorbetia.app.ui.privacy.PrivacyBlock
import com.dorbetia.app.ui.privacy.parsePrivacyBlocks
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate

/** The rules the jobs rest on, and the packaged resources behind the hand-written R. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    @get:Rule
    val rule = createAndroidComposeRule<com.dorbetia.app.ui.MainActivity>()

    @Test
    fun resourcesResolveThroughHandWrittenR() {
        val c = ApplicationProvider.getApplicationContext<android.content.Context>()
        // Format arguments are filled in order.
        assertEquals("Dining has used 85% of its budget", c.getString(R.string.alert_budget_warn_body, "Dining", 85))
        assertEquals("Yearly", c.getString(R.string.freq_yearly))
        assertEquals("Start date: 2026-01-02", c.getString(R.string.start_date, "2026-01-02"))
        assertEquals(0xFFF7F5F0.toInt(), c.getColor(R.color.window_background))
    }

    @Test
    fun parsePrivacyBlocksGroupsBulletsAndSkipsTheIntro() {
        // Text before the first bullet is dropped, and a blank line ends a bullet group. The lines
        // after the bullets come out as a headline and then a paragraph.
        val blocks = parsePrivacyBlocks("Intro dropped\n\n· a\n· b\n\n· c\nWhat is kept\nEmail: x@y\n· d")
        assertEquals(
            listOf(
                PrivacyBlock.Bullets(listOf("a", "b")), PrivacyBlock.Bullets(listOf("c")),
                PrivacyBlock.Headline("What is kept"), PrivacyBlock.Paragraph("Email: x@y"), PrivacyBlock.Bullets(listOf("d")),
            ),
            blocks,
        )
        // Text with no bullets yields no blocks at all.
        assertEquals(emptyList<PrivacyBlock>(), parsePrivacyBlocks("no bullets here"))
    }

    @Test
    fun balancesFollowIncomeExpenseAndTransfers() {
        // Only kind, amount and the two account ids matter here; every other field is zero.
        fun t(kind: String, cents: Long, from: Long, to: Long? = null) =
            TransactionEntity(amountCents = cents, kind = kind, occurredAt = 0, categoryId = 0, accountId = from, createdAt = 0, updatedAt = 0, transferToAccountId = to)
        val accounts = listOf(1L, 2L).map { AccountEntity(id = it, name = "$it", type = "CASH", initialBalanceCents = 1000, colorArgb = 0) }
        // Account 1 is 1000 + 500 income - 300 transferred out = 1200; account 2 is 1000 - 200
        // expense + 300 transferred in = 1100.
        val balances = accountsWithBalances(accounts, listOf(t("INCOME", 500, 1), t("EXPENSE", 200, 2), t("TRANSFER", 300, 1, 2)))
        assertEquals(listOf(1200L, 1100L), balances.map { it.balanceCents })
    }

    @Test
    fun moneyParsesYuanOrNothing() {
        // Surrounding spaces are ignored, and one decimal digit means tenths, so 12.3 is 1230
        // cents; the currency sign and thousands separator are accepted.
        assertEquals(1230L, Money.parseYuan(" 12.3 "))
        assertEquals(123456L, Money.parseYuan("¥1,234.56"))
        // Blank or malformed text gives null, not zero.
        assertNull(Money.parseYuan(" "))
        assertNull(Money.parseYuan("12a"))
    }

    @Test
    fun alertsFollowBudgetsLargeExpensesAndTheNudge() {
        // Spending 101, 80 and 79 against 100 should give an over alert, a warning and nothing, so
        // the warning starts at 80%.
        fun status(id: Long, amount: Long, spent: Long) = BudgetStatus(Budget(id, null, amount), null, spent)
        fun txn(id: Long) = Txn(id, 200_000, TxnKind.EXPENSE, 0, 0, 0, "", emptyList(), 0, 0, "cat_dining", 0, "", "", 0, null, null, null, "", 0)
        // The last entry was three days ago.
        val quiet = LocalDate.now().minusDays(3).noonMillis()
        val ui = HomeUi(
            budgetStatuses = listOf(status(1, 100, 101), status(2, 100, 80), status(3, 100, 79)),
            largeTxns = listOf(txn(7), txn(8), txn(9)),
            lastTxnAt = quiet,
            settings = AppSettings(inactivityNudgeDays = 3),
        )
        // Filled inside the composition and read only after waitForIdle.
        var keys = emptyList<List<String>>()
        rule.runOnUiThread { rule.activity.setContent {
            keys = listOf(
                FinanceAlerts.build(ui, emptySet()),
                FinanceAlerts.build(ui, setOf("over-1", "large-7")),
                FinanceAlerts.build(ui.copy(settings = AppSettings(inactivityNudgeDays = 4)), emptySet()),
                FinanceAlerts.build(ui.copy(settings = AppSettings(nudgeDismissedAt = System.currentTimeMillis())), emptySet()),
            ).map { list -> list.map { it.key } }
        } }
        rule.waitForIdle()
        // Only large-7 and large-8 appear of the three large expenses. The nudge shows because
        // three quiet days meet the three-day setting.
        assertEquals(listOf("over-1", "warn-2", "large-7", "large-8", "nudge"), keys[0])
        // Dismissed keys drop out, and large-9 still does not appear.
        assertEquals(listOf("warn-2", "large-8", "nudge"), keys[1])
        // Four quiet days are needed and only three have passed, so there is no nudge.
        assertEquals(listOf("over-1", "warn-2", "large-7", "large-8"), keys[2])
        // A nudge dismissed just now also stays hidden.
        assertEquals(keys[2], keys[3])
    }
}
