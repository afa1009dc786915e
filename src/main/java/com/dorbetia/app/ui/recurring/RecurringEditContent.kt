/*
 * Renders the create-or-edit form for a recurring rule. Every field reads and writes a state
 * holder passed in by the caller, so the caller owns all form state and this composable only
 * displays and mutates it. Input is only loosely filtered while typing. Full validation runs when
 * Save is tapped: the amount is parsed to cents, and a category and an account must be chosen. A
 * valid form becomes a RecurringRule, which goes to vm.save together with onBack. A failing check
 * stores a string resource id in errorRes, and the form shows it above the Save button.
 */
package com.dorbetia.app.ui.recurring

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.dorbetia.app.R
import com.dorbetia.app.domain.Account
import com.dorbetia.app.domain.Category
import com.dorbetia.app.domain.Money
import com.dorbetia.app.domain.RecurringFrequency
import com.dorbetia.app.domain.RecurringRule
import com.dorbetia.app.domain.TxnKind
import com.dorbetia.app.ui.i18n.displayName
import java.time.LocalDate

/**
 * Declared as an extension on PaddingValues, so the receiver is the outer padding the caller
 * supplies. The Column below applies it through padding(this).
 */
@Suppress("LongMethod")
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
internal fun PaddingValues.RecurringEditContent(
    vm: RecurringViewModel,
    existingId: Long?,
    onBack: () -> Unit,
    cats: State<List<Category>>,
    kind: MutableState<TxnKind>,
    categoryId: MutableState<Long>,
    amount: MutableState<String>,
    frequency: MutableState<RecurringFrequency>,
    filtered: List<Category>,
    accounts: State<List<Account>>,
    accountId: MutableState<Long>,
    pickStart: MutableState<Boolean>,
    start: MutableState<LocalDate>,
    useEnd: MutableState<Boolean>,
    end: MutableState<LocalDate?>,
    pickEnd: MutableState<Boolean>,
    maxCount: MutableState<String>,
    note: MutableState<String>,
    paused: MutableState<Boolean>,
    errorRes: MutableState<Int?>,
) {
    // Modifier order matters here. The outer padding is applied before verticalScroll and the 16dp
    // padding after it, so the inner margin scrolls with the content while the outer inset stays
    // fixed.
    Column(
        modifier = Modifier
            .padding(this)
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        SingleChoiceSegmentedButtonRow(modifier = Modifier.fillMaxWidth()) {
            // Choosing a kind also resets categoryId to 0. Zero is the value the save check treats
            // as "no category picked", so the user must pick a category again after switching
            // kind.
            TxnKind.entries.forEachIndexed { index, k ->
                SegmentedButton(
                    selected = kind.value == k,
                    onClick = { kind.value = k; categoryId.value = 0 },
                    shape = SegmentedButtonDefaults.itemShape(index, TxnKind.entries.size),
                ) { Text(stringResource(if (k == TxnKind.EXPENSE) R.string.txn_expense else R.string.txn_income)) }
            }
        }
        // Only digits and '.' survive typing, so "-5" becomes "5". Whether the text is a valid
        // number is decided only at save time, by Money.parseYuan.
        OutlinedTextField(
            value = amount.value,
            onValueChange = { v -> amount.value = v.filter { it.isDigit() || it == '.' } },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.field_amount)) },
            prefix = { Text(stringResource(R.string.currency_yuan)) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            singleLine = true,
        )
        Text(stringResource(R.string.field_frequency), style = MaterialTheme.typography.titleMedium)
        // Segment shapes come from each entry's index and the entry count, so the row adapts if
        // RecurringFrequency gains or loses entries.
        SingleChoiceSegmentedButtonRow(modifier = Modifier.fillMaxWidth()) {
            RecurringFrequency.entries.forEachIndexed { index, f ->
                SegmentedButton(
                    selected = frequency.value == f,
                    onClick = { frequency.value = f },
                    shape = SegmentedButtonDefaults.itemShape(index, RecurringFrequency.entries.size),
                ) {
                    Text(
                        stringResource(
                            when (f) {
                                // This when has no else branch, so adding a RecurringFrequency
                                // entry stops compilation until it gets a label here.
                                RecurringFrequency.DAILY -> R.string.freq_daily
                                RecurringFrequency.WEEKLY -> R.string.freq_weekly
                                RecurringFrequency.MONTHLY -> R.string.freq_monthly
                                RecurringFrequency.YEARLY -> R.string.freq_yearly
                            },
                        ),
                    )
                }
            }
        }
        Text(stringResource(R.string.filter_category), style = MaterialTheme.typography.titleMedium)
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The chips come from the caller-supplied filtered list, not from cats. A chip is
            // selected when its id equals categoryId.
            filtered.forEach { c ->
                FilterChip(
                    selected = categoryId.value == c.id,
                    onClick = { categoryId.value = c.id },
                    label = { Text(c.displayName()) },
                )
            }
        }
        Text(stringResource(R.string.accounts), style = MaterialTheme.typography.titleMedium)
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Reading accounts.value inside composition makes the chip row recompose whenever the
            // account list changes. If accountId stays 0, no chip is selected and save refuses.
            accounts.value.forEach { a ->
                FilterChip(
                    selected = accountId.value == a.id,
                    onClick = { accountId.value = a.id },
                    label = { Text(a.displayName()) },
                )
            }
        }
        // The button only sets pickStart to true; this composable never shows a picker itself. The
        // date text uses LocalDate.toString, which is ISO yyyy-MM-dd.
        OutlinedButton(onClick = { pickStart.value = true }, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.start_date, start.value.toString()))
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.set_end_date), modifier = Modifier.weight(1f))
            Switch(
                checked = useEnd.value,
                onCheckedChange = { checked ->
                    useEnd.value = checked
                    if (checked && end.value == null) end.value = start.value.plusMonths(12)
                },
            )
        }
        if (useEnd.value) {
            OutlinedButton(onClick = { pickEnd.value = true }, modifier = Modifier.fillMaxWidth()) {
                // When end.value is null, the button shows the plain end-date field label.
                // Otherwise it formats the chosen date into rule_end_date.
                val label = end.value?.toString()
                    ?: stringResource(R.string.start_date, start.value.toString())
                Text(if (end.value == null) stringResource(R.string.pick_end_date) else stringResource(R.string.end_date, label))
            }
        }
        // Only digits are kept. A blank field, or a number too large for Int, gives toIntOrNull()
        // == null at save time, meaning no count limit, which matches the placeholder.
        OutlinedTextField(
            value = maxCount.value,
            onValueChange = { v -> maxCount.value = v.filter { it.isDigit() } },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.max_count)) },
            placeholder = { Text(stringResource(R.string.max_count_hint)) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            singleLine = true,
        )
        OutlinedTextField(
            value = note.value,
            onValueChange = { note.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.field_note)) },
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.pause_rule), modifier = Modifier.weight(1f))
            Switch(checked = paused.value, onCheckedChange = { paused.value = it })
        }
        // errorRes holds a string resource id rather than text, so the message is resolved in the
        // current locale. A null value hides the message.
        errorRes.value?.let { res ->
            Text(stringResource(res), color = MaterialTheme.colorScheme.error)
        }
        // The lambda is remembered only on vm, existingId and onBack. It still sees current input
        // because it reads each MutableState's .value when invoked, not when created.
        val onSave = remember<() -> Unit>(vm, existingId, onBack) {
            {
                val cents = Money.parseYuan(amount.value)
                // The checks run in order and only the first failure is reported. For example,
                // amount "0" parses to 0 cents and shows the invalid-amount error even when the
                // category is also missing.
                when {
                    cents == null || cents <= 0L -> errorRes.value = R.string.error_invalid_amount
                    categoryId.value == 0L -> errorRes.value = R.string.error_pick_category
                    accountId.value == 0L -> errorRes.value = R.string.error_pick_account
                    else -> {
                        // A passing form clears any earlier error before saving, so a stale
                        // message does not stay on screen.
                        errorRes.value = null
                        // existingId == null yields id 0L for a new rule. endDate is kept only
                        // while useEnd is on. onBack is handed to vm.save rather than called here,
                        // so navigation is left to the view model.
                        vm.save(
                            RecurringRule(
                                id = existingId ?: 0L,
                                amountCents = cents,
                                kind = kind.value,
                                categoryId = categoryId.value,
                                accountId = accountId.value,
                                note = note.value,
                                frequency = frequency.value,
                                startDate = start.value,
                                endDate = if (useEnd.value) end.value else null,
                                maxCount = maxCount.value.toIntOrNull(),
                                0,
                                null,
                                paused = paused.value,
                            ),
                            onBack,
                        )
                    }
                }
            }
        }
        // The button passes the remembered lambda instance, so it is not rebuilt on every
        // recomposition.
        Button(onClick = onSave, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.action_save))
        }
    }
}
