/*
 * ViewModel and UI pieces for recurring rules. RecurringViewModel turns the repository's rule,
 * category and account flows into StateFlows that start at once and begin as empty lists; it also
 * runs load, save and delete. RecurringRuleRow draws one rule card. RecurringEditBody passes the
 * form's MutableState holders through to RecurringEditContent. The date-pick confirm button turns
 * the picker's UTC millis into a LocalDate and closes both pickers. The small composables at the
 * end supply texts and icons for the list screen and its delete dialog.
 */
package com.dorbetia.app.ui.recurring

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.DatePickerState
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.dorbetia.app.DorbeTiaApp
import com.dorbetia.app.R
import com.dorbetia.app.domain.Account
import com.dorbetia.app.domain.Category
import com.dorbetia.app.domain.RecurringFrequency
import com.dorbetia.app.domain.RecurringRule
import com.dorbetia.app.domain.TxnKind
import com.dorbetia.app.ui.components.AppCard
import com.dorbetia.app.ui.i18n.AppFormatters
import com.dorbetia.app.ui.i18n.localizedCategoryName
import com.dorbetia.app.ui.i18n.localizedDemoNote
import com.dorbetia.app.ui.mine.BackIconContent
import com.dorbetia.app.ui.theme.InkMuted
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset

class RecurringViewModel(app: DorbeTiaApp) : ViewModel() {
    private val repo = app.repository
    /**
     * Eagerly starts collecting when the ViewModel is created and keeps collecting until
     * viewModelScope is cancelled. Until the repository emits, readers see an empty list.
     */
    val rules: StateFlow<List<RecurringRule>> = repo.recurringRules.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val categories: StateFlow<List<Category>> = repo.categories.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val accounts: StateFlow<List<Account>> = repo.accounts.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * An id of zero or less means a new rule and returns null without asking the repository. For
     * example, load(0) gives null, while load(5) fetches rule 5.
     */
    suspend fun load(id: Long): RecurringRule? = if (id > 0) repo.getRule(id) else null

    /** Saves the rule, generates what is already due, then goes back. */
    fun save(rule: RecurringRule, onBack: () -> Unit) {
        // onBack runs only after saveRule returns. If saveRule throws, onBack is never reached.
        viewModelScope.launch {
            repo.saveRule(rule)
            onBack()
        }
    }

    /**
     * There is no callback, so the list changes only when the rules flow emits after the delete.
     */
    fun delete(id: Long) {
        viewModelScope.launch { repo.deleteRule(id) }
    }

    companion object {
        /**
         * viewModel() calls this factory only when no RecurringViewModel exists yet in the owner's
         * store.
         */
        fun factory(app: DorbeTiaApp): ViewModelProvider.Factory = viewModelFactory { initializer { RecurringViewModel(app) } }
    }
}

/** Amount, category, frequency, next date and status; a tap edits, the button asks to delete. */
@Composable
fun RecurringRuleRow(rule: RecurringRule, onEdit: (Long) -> Unit, vm: RecurringViewModel, onDelete: (Long) -> Unit) {
    // A tap anywhere on the card passes the rule id to onEdit.
    AppCard(onClick = { onEdit(rule.id) }) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                "${rule.categoryEmoji} ${localizedCategoryName(rule.categoryName)}",
                modifier = Modifier.weight(1f),
                fontWeight = FontWeight.Medium,
            )
            Text(AppFormatters.formatYuan(rule.amountCents), fontWeight = FontWeight.SemiBold)
        }
        val next = rule.nextDate
        // Builds one muted line from frequency, next date and note, dropping the parts that are
        // missing. For example, a monthly rule with no next date and an empty note gives just the
        // monthly label, with no separators.
        Text(
            listOf(
                stringResource(frequencyLabel(rule.frequency)),
                next?.let { stringResource(R.string.recurring_next, it.toString()) },
                rule.note.localizedDemoNote().ifEmpty { null },
            ).filterNotNull().joinToString(" · "),
            color = InkMuted,
            style = MaterialTheme.typography.bodyMedium,
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                stringResource(
                    when {
                        rule.paused -> R.string.status_paused
                        next == null -> R.string.recurring_status_ended
                        else -> R.string.recurring_status_active
                    },
                ),
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.labelMedium,
            )
            // This only reports the id to onDelete; no deletion happens here.
            TextButton(onClick = { onDelete(rule.id) }) { Text(stringResource(R.string.action_delete)) }
        }
    }
}

/**
 * This when is an expression over the enum, so it must cover every RecurringFrequency. Adding a
 * new value stops compilation until it gets a label here.
 */
private fun frequencyLabel(f: RecurringFrequency) = when (f) {
    RecurringFrequency.DAILY -> R.string.freq_daily
    RecurringFrequency.WEEKLY -> R.string.freq_weekly
    RecurringFrequency.MONTHLY -> R.string.freq_monthly
    RecurringFrequency.YEARLY -> R.string.freq_yearly
}

@Composable
fun RecurringListNavIcon(onBack: () -> Unit) = BackIconContent(onBack)

@Composable
fun RecurringEditTopBar(existingId: Long?, onBack: () -> Unit) {
    // A null existingId titles the screen as new. Any non-null id, even 0, titles it as edit.
    TopAppBar(
        title = { Text(stringResource(if (existingId == null) R.string.recurring_new else R.string.recurring_edit)) },
        navigationIcon = { BackIconContent(onBack) },
    )
}

/** The edit form, with the screen's state handed on to [RecurringEditContent]. */
@Composable
fun RecurringEditBody(
    padding: PaddingValues,
    vm: RecurringViewModel,
    existingId: Long?,
    onBack: () -> Unit,
    filtered: List<Category>,
    accounts: List<Account>,
    kind: MutableState<TxnKind>,
    amount: MutableState<String>,
    categoryId: MutableState<Long>,
    accountId: MutableState<Long>,
    note: MutableState<String>,
    frequency: MutableState<RecurringFrequency>,
    start: MutableState<LocalDate>,
    end: MutableState<LocalDate?>,
    useEnd: MutableState<Boolean>,
    maxCount: MutableState<String>,
    pendingCount: MutableState<Int?>,
    paused: MutableState<Boolean>,
    pickStart: MutableState<Boolean>,
    pickEnd: MutableState<Boolean>,
) {
    // Categories are collected here from vm, while the filtered list arrives as a parameter.
    // rememberUpdatedState keeps one State object whose value tracks the latest accounts passed
    // in.
    val cats = vm.categories.collectAsState()
    val accountsState = rememberUpdatedState(accounts)
    // Holds the error string resource id for the form. It is remembered without keys, so it
    // survives recomposition but belongs to this body only.
    val errorRes = remember { mutableStateOf<Int?>(null) }
    // RecurringEditContent is an extension on PaddingValues, so the Scaffold padding is its
    // receiver. Its arguments are positional and in a different order from this function's
    // parameters, so both lists must be kept in step when either changes.
    padding.RecurringEditContent(
        vm, existingId, onBack, cats, kind, categoryId, amount, frequency, filtered, accountsState, accountId,
        pickStart, start, useEnd, end, pickEnd, maxCount, note, paused, errorRes,
    )
}

/** Sets the picked day (the picker works in UTC) as start or end date and closes the picker. */
@Composable
fun RecurringEditDatePickConfirm(
    state: DatePickerState,
    pickingStart: Boolean,
    startDate: MutableState<LocalDate>,
    endDate: MutableState<LocalDate?>,
    showStartPicker: MutableState<Boolean>,
    showEndPicker: MutableState<Boolean>,
) {
    // The Material date picker reports the chosen day as midnight UTC in millis, so converting in
    // UTC gives that same day. For example, 86_400_000 ms becomes the second day of the epoch.
    // Converting in a zone west of UTC would land on the previous day.
    TextButton(onClick = {
        state.selectedDateMillis?.let {
            val day = Instant.ofEpochMilli(it).atZone(ZoneOffset.UTC).toLocalDate()
            // pickingStart chooses which date to set. Both show flags are cleared afterwards
            // because either picker may be the open one.
            if (pickingStart) startDate.value = day else endDate.value = day
        }
        showStartPicker.value = false
        showEndPicker.value = false
    }) { Text(stringResource(R.string.action_ok)) }
}

/**
 * Each of these small composables fills one text or icon slot of the recurring list screen.
 */
@Composable
fun recurringListTitle() = Text(stringResource(R.string.recurring_title))

@Composable
fun recurringAddIcon() = Icon(Icons.Default.Add, stringResource(R.string.cd_new_recurring))

@Composable
fun recurringListHeader() = Text(stringResource(R.string.recurring_hint), color = InkMuted, style = MaterialTheme.typography.bodyMedium)

@Composable
fun recurringListEmpty() = Text(stringResource(R.string.recurring_empty), color = InkMuted)

/** Room under the last row for the add button. */
@Composable
fun recurringListFooter() = Spacer(Modifier.height(72.dp))

@Composable
fun recurringDeleteLabel() = Text(stringResource(R.string.action_delete))

@Composable
fun recurringCancelLabel() = Text(stringResource(R.string.action_cancel))

/**
 * Title and body text of the dialog that asks before a rule is deleted.
 */
@Composable
fun recurringDeleteTitle() = Text(stringResource(R.string.delete_recurring_title))

@Composable
fun recurringDeleteText() = Text(stringResource(R.string.delete_recurring_body))

@Composable
fun recurringDatePickerCancel() = Text(stringResource(R.string.action_cancel))
