/*
 * Shared Compose pieces for the screens: cards, titles, colour dots, money text, change against
 * last month, banners, budget bars and transaction rows. Amounts come in as cents and are
 * formatted by AppFormatters. The expense colour marks negative amounts, overspent budgets and
 * unfavourable changes; the income colour marks income and favourable changes; muted ink marks
 * neutral text. TxnRow handles transfers in their own branch, because they are neither income nor
 * expense.
 */
package com.dorbetia.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dorbetia.app.R
import com.dorbetia.app.data.BudgetStatus
import com.dorbetia.app.domain.Txn
import com.dorbetia.app.domain.TxnKind
import com.dorbetia.app.ui.i18n.AppFormatters
import com.dorbetia.app.ui.i18n.displayName
import com.dorbetia.app.ui.i18n.localizedAccountName
import com.dorbetia.app.ui.i18n.localizedCategoryName
import com.dorbetia.app.ui.i18n.localizedDemoNote
import com.dorbetia.app.ui.theme.InkMuted
import com.dorbetia.app.ui.theme.expenseColor
import com.dorbetia.app.ui.theme.incomeColor
import com.dorbetia.app.ui.theme.transfer

@Composable
fun AppCard(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Click handling is added only when onClick is given, so a card without it ignores taps and
    // shows no ripple.
    val clickable = if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier
    // Clipping to the card shape before adding clickable keeps the ripple inside the rounded
    // corners.
    Card(
        modifier = modifier.fillMaxWidth().clip(CardDefaults.shape).then(clickable),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
    ) {
        Column(Modifier.padding(14.dp), content = content)
    }
}

@Composable
fun SectionTitle(title: String) {
    Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
}

@Composable
fun ColorDot(argb: Int, modifier: Modifier = Modifier, sizeDp: Int = 10) {
    // The Box is clipped to a circle before the background is drawn, so the colour fills a round
    // dot of sizeDp.
    Box(modifier.size(sizeDp.dp).clip(CircleShape).background(Color(argb)))
}

/** Signed amount: negative in the expense colour, positive in the income colour. */
@Composable
fun MoneyText(cents: Long, large: Boolean = false, modifier: Modifier = Modifier) {
    // Only negative values get the expense colour; zero and positive values use the normal
    // onSurface text colour.
    Text(
        AppFormatters.formatYuan(cents),
        modifier = modifier,
        color = if (cents < 0) expenseColor else MaterialTheme.colorScheme.onSurface,
        style = if (large) MaterialTheme.typography.headlineMedium else MaterialTheme.typography.bodyLarge,
        fontWeight = FontWeight.SemiBold,
    )
}

/** Change against last month: a percentage, "new" when last month had none, "flat" when equal. */
@Composable
fun DeltaChip(current: Long, previous: Long, higherIsBetter: Boolean = true) {
    val text = when {
        current == previous -> stringResource(R.string.delta_flat)
        // This check comes after equality, so 0 against 0 reads flat, and any change from 0 reads
        // new, because no percentage of 0 exists.
        previous == 0L -> stringResource(R.string.delta_new)
        else -> {
            // Integer division truncates toward zero, and abs makes the sign follow the change
            // alone. For example, 150 against 200 gives -50*100/200 = -25, and -150 against -200
            // gives +25.
            val pct = (current - previous) * 100 / kotlin.math.abs(previous)
            // A "+" is added only for positive values. Negatives already carry "-", and a change
            // too small to survive truncation, such as 1001 against 1000, shows "0%".
            stringResource(R.string.delta_vs_last_month, (if (pct > 0) "+" else "") + pct + "%")
        }
    }
    // Callers tracking spending pass higherIsBetter = false, so a rise counts as bad and shows in
    // the expense colour.
    val good = (current > previous) == higherIsBetter
    Text(
        text,
        color = if (current == previous) InkMuted else if (good) incomeColor else expenseColor,
        style = MaterialTheme.typography.labelMedium,
    )
}

@Composable
fun Banner(
    title: String,
    body: String,
    container: Color,
    content: Color,
    onClick: () -> Unit,
) {
    // The whole banner is one click target, and the padding comes after clickable, so the inner
    // space takes taps as well.
    Column(
        Modifier.fillMaxWidth().clip(MaterialTheme.shapes.medium).background(container)
            .clickable(onClick = onClick).padding(12.dp),
    ) {
        Text(title, color = content, fontWeight = FontWeight.SemiBold)
        Text(body, color = content, style = MaterialTheme.typography.bodyMedium)
    }
}

/** One budget: name, spent of amount, a bar. */
@Composable
fun BudgetBar(status: BudgetStatus) {
    Column(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Row {
            // A null category marks the total budget, which shows the total label instead of an
            // emoji and name.
            Text(
                status.category?.let { "${it.emoji} ${it.displayName()}" } ?: stringResource(R.string.budget_total_label),
                modifier = Modifier.weight(1f),
            )
            Text(
                "${AppFormatters.formatYuan(status.spentCents)} / ${AppFormatters.formatYuan(status.budget.amountCents)}",
                style = MaterialTheme.typography.bodyMedium,
                color = if (status.over) expenseColor else InkMuted,
            )
        }
        // Over takes priority over warn: overspent bars use the expense colour, warned bars use
        // amber, and all others use the primary colour.
        LinearProgressIndicator(
            progress = { status.ratio.coerceIn(0f, 1f) },
            modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
            color = if (status.over) expenseColor else if (status.warn) Color(0xFFE9A23B) else MaterialTheme.colorScheme.primary,
        )
    }
}

/** Category emoji and name, note, account and signed amount of one transaction. */
@Composable
fun TxnRow(txn: Txn, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // A transfer's category is not meaningful (the sample transfer has categoryId 0), so the
        // dot uses the source account's colour.
        ColorDot(if (txn.kind == TxnKind.TRANSFER) txn.accountColorArgb else txn.categoryColorArgb, sizeDp = 12)
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            Text(
                if (txn.kind == TxnKind.TRANSFER) stringResource(R.string.txn_transfer)
                else "${txn.categoryEmoji} ${localizedCategoryName(txn.categoryName)}",
                fontWeight = FontWeight.Medium,
            )
            val account = if (txn.kind == TxnKind.TRANSFER) {
                "${localizedAccountName(txn.accountName)} → ${localizedAccountName(txn.toAccountName)}"
            } else localizedAccountName(txn.accountName)
            // The note goes through localizedDemoNote first; when the result is empty, the account
            // name is shown alone, without the separator.
            val note = txn.note.localizedDemoNote()
            Text(
                if (note.isEmpty()) account else "$note · $account",
                style = MaterialTheme.typography.bodySmall,
                color = InkMuted,
            )
        }
        // Transfers show the plain amount in the transfer colour, because signedCents is 0 for
        // them.
        if (txn.kind == TxnKind.TRANSFER) {
            Text(AppFormatters.formatYuan(txn.amountCents), color = transfer, fontWeight = FontWeight.SemiBold)
        } else {
            // signedCents is already negative for expenses, so only income needs a "+" in front of
            // it; income of 20000 shows "+" followed by the formatted 200.00.
            Text(
                (if (txn.kind == TxnKind.INCOME) "+" else "") + AppFormatters.formatYuan(txn.signedCents),
                color = if (txn.kind == TxnKind.INCOME) incomeColor else expenseColor,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}
