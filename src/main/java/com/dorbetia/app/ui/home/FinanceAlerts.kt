/*
 * Builds the home-screen alert cards from a HomeUi snapshot, dropping any card whose key is in the
 * dismissed set. Cards are appended in a fixed order: over-budget, then budget warnings, then at
 * most two large transactions, then one inactivity nudge. Keys combine a kind prefix with a budget
 * or transaction id, so each card can be dismissed on its own. Because build is composable, it
 * resolves strings and theme colors and must run inside a composition.
 */
package com.dorbetia.app.ui.home

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.dorbetia.app.R
import com.dorbetia.app.ui.i18n.AppFormatters
import com.dorbetia.app.ui.i18n.displayName
import com.dorbetia.app.ui.i18n.localizedCategoryName
import com.dorbetia.app.ui.theme.financeAlertLargeExpenseColors
import com.dorbetia.app.ui.theme.financeAlertNudgeColors
import com.dorbetia.app.ui.theme.financeAlertOverColors
import com.dorbetia.app.ui.theme.financeAlertWarnColors
import java.time.temporal.ChronoUnit

/** 理财提醒：预算超支 / 预警 / 大额 / 断记 nudge。 */
object FinanceAlerts {

    /**
     * key is what the caller adds to the dismissed set; container and content are the card's
     * background and foreground colors, taken from the theme pair for the alert kind.
     */
    data class Item(
        val key: String,
        val title: String,
        val body: String,
        val container: Color,
        val content: Color,
    )

    @Composable
    fun build(ui: HomeUi, dismissed: Set<String>): List<Item> {
        val list = mutableListOf<Item>()
        val totalLabel = stringResource(R.string.budget_total_label)

        /**
         * The body shows both spending and overspend, so 12000 cents spent against a 10000-cent
         * budget reports 2000 cents over, each passed through formatYuan.
         */
        ui.budgetStatuses.filter { it.over }.forEach { st ->
            val key = "over-${st.budget.id}"
            if (key !in dismissed) {
                // A budget with no category is the overall budget, so it is labelled with the
                // total label.
                val name = st.category?.displayName() ?: totalLabel
                val (c, on) = financeAlertOverColors()
                list += Item(
                    key = key,
                    title = stringResource(R.string.alert_budget_over_title),
                    body = stringResource(
                        R.string.alert_budget_over_body,
                        name,
                        AppFormatters.formatYuan(st.spentCents),
                        AppFormatters.formatYuan(st.spentCents - st.budget.amountCents),
                    ),
                    container = c,
                    content = on,
                )
            }
        }
        /**
         * This filter is independent of the one above, so a status with both over and warn set
         * yields two cards under different keys.
         */
        ui.budgetStatuses.filter { it.warn }.forEach { st ->
            val key = "warn-${st.budget.id}"
            if (key !in dismissed) {
                val name = st.category?.displayName() ?: totalLabel
                val (c, on) = financeAlertWarnColors()
                list += Item(
                    key = key,
                    title = stringResource(R.string.alert_budget_warn_title),
                    body = stringResource(R.string.alert_budget_warn_body, name, (st.ratio * 100).toInt()),
                    container = c,
                    content = on,
                )
            }
        }
        /**
         * The cap of two is applied before the dismissal check, so dismissing one of the first two
         * never brings a third transaction into view.
         */
        ui.largeTxns.take(2).forEach { t ->
            val key = "large-${t.id}"
            if (key !in dismissed) {
                val (c, on) = financeAlertLargeExpenseColors()
                list += Item(
                    key = key,
                    title = stringResource(R.string.alert_large_txn_title),
                    body = stringResource(
                        R.string.alert_large_txn_body,
                        localizedCategoryName(t.categoryName),
                        AppFormatters.formatYuan(t.amountCents),
                        AppFormatters.formatYuan(ui.settings.largeTxnThresholdCents),
                    ),
                    container = c,
                    content = on,
                )
            }
        }
        val last = ui.lastTxnAt
        val days = ui.settings.inactivityNudgeDays
        /**
         * A zero or negative inactivityNudgeDays turns the nudge off, and a missing lastTxnAt
         * suppresses it.
         */
        if (last != null && days > 0 && "nudge" !in dismissed) {
            val lastDate = java.time.Instant.ofEpochMilli(last)
                .atZone(java.time.ZoneId.systemDefault()).toLocalDate()
            // The gap counts calendar dates in the device zone: a last entry on the 3rd and today
            // being the 6th gives 3, which shows the nudge when days is 3.
            val gap = ChronoUnit.DAYS.between(lastDate, com.dorbetia.app.domain.AppClock.today())
            // 当天已关闭过断记提醒，则今天不再显示。
            val snoozedToday = ui.settings.nudgeDismissedAt > 0 && ChronoUnit.DAYS.between(
                java.time.Instant.ofEpochMilli(ui.settings.nudgeDismissedAt)
                    .atZone(java.time.ZoneId.systemDefault()).toLocalDate(),
                com.dorbetia.app.domain.AppClock.today(),
            ) < 1
            if (gap >= days && !snoozedToday) {
                val (c, on) = financeAlertNudgeColors()
                // The key is a fixed "nudge", so a single dismissal hides the nudge whatever its
                // day count.
                list += Item(
                    key = "nudge",
                    title = stringResource(R.string.alert_nudge_title),
                    body = stringResource(R.string.alert_nudge_body, gap.toInt()),
                    container = c,
                    content = on,
                )
            }
        }
        return list
    }
}
