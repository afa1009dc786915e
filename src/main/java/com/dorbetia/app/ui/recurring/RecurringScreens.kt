/*
 * Two Compose screens for recurring rules. The list screen shows the view model's rules and asks
 * for confirmation before deleting one. The edit screen keeps every form field in local state,
 * fills those fields from a stored rule or from default choices, and hands them all to
 * RecurringEditBody. A single date dialog serves both the start date and the end date, depending
 * on which show flag is set.
 */
package com.dorbetia.app.ui.recurring

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dorbetia.app.ui.LocalApp
import com.dorbetia.app.domain.Money
import com.dorbetia.app.domain.RecurringFrequency
import com.dorbetia.app.domain.TxnKind
import java.time.LocalDate
import java.time.ZoneOffset

@Composable
fun RecurringListScreen(onBack: () -> Unit, onEdit: (Long) -> Unit) {
    val app = LocalApp.current
    val vm: RecurringViewModel = viewModel(factory = RecurringViewModel.factory(app))
    val rules by vm.rules.collectAsState()
    // Holds the id of the rule waiting for delete confirmation, and null means no dialog is shown.
    // Rows set it through the callback, and every dialog outcome clears it.
    val confirmId = remember { mutableStateOf<Long?>(null) }

    Scaffold(
        topBar = { TopAppBar(title = { recurringListTitle() }, navigationIcon = { RecurringListNavIcon(onBack) }) },
        floatingActionButton = { FloatingActionButton(onClick = { onEdit(0L) }) { recurringAddIcon() } },
    ) { inner ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(inner).padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            item { recurringListHeader() }
            // The empty placeholder appears between the header and the footer, and only when there
            // are no rules.
            if (rules.isEmpty()) item { recurringListEmpty() }
            // Keying rows by rule id keeps each row's Compose state tied to its rule when rules
            // are removed or reordered.
            items(rules, key = { it.id }) { rule -> RecurringRuleRow(rule, onEdit, vm, { confirmId.value = it }) }
            item { recurringListFooter() }
        }
    }

    // The dialog is drawn outside the Scaffold whenever an id is pending. Confirm calls delete
    // first and then closes the dialog.
    confirmId.value?.let { id ->
        AlertDialog(
            onDismissRequest = { confirmId.value = null },
            confirmButton = { TextButton(onClick = { vm.delete(id); confirmId.value = null }) { recurringDeleteLabel() } },
            dismissButton = { TextButton(onClick = { confirmId.value = null }) { recurringCancelLabel() } },
            title = { recurringDeleteTitle() },
            text = { recurringDeleteText() },
        )
    }
}

/** Create/edit a recurring rule. Serves both the add FAB (id = 0) and the edit tap. */
@Composable
fun RecurringEditScreen(ruleId: Long, onBack: () -> Unit) {
    val app = LocalApp.current
    val vm: RecurringViewModel = viewModel(factory = RecurringViewModel.factory(app))
    val categories by vm.categories.collectAsState()
    val accounts by vm.accounts.collectAsState()

    // These fields use plain remember, so they survive recomposition but are not saved across
    // activity recreation.
    val kind = remember { mutableStateOf(TxnKind.EXPENSE) }
    val amount = remember { mutableStateOf("") }
    // 0L means no selection yet. The effect below fills in a default only while the id is still
    // 0L.
    val categoryId = remember { mutableStateOf(0L) }
    val accountId = remember { mutableStateOf(0L) }
    val note = remember { mutableStateOf("") }
    val frequency = remember { mutableStateOf(RecurringFrequency.MONTHLY) }
    val startDate = remember { mutableStateOf(LocalDate.now()) }
    val endDate = remember { mutableStateOf<LocalDate?>(null) }
    val useEnd = remember { mutableStateOf(false) }
    val maxCount = remember { mutableStateOf("") }
    val paused = remember { mutableStateOf(false) }
    val pendingCount = remember { mutableStateOf<Int?>(null) }
    val showStartPicker = remember { mutableStateOf(false) }
    val showEndPicker = remember { mutableStateOf(false) }
    // Becomes true once a stored rule has been copied into the fields, so later reruns of the
    // effect skip vm.load.
    val loaded = remember { mutableStateOf(false) }

    // Keyed on both lists as well as ruleId, so this reruns on each emission and can pick defaults
    // once categories and accounts arrive. An existing rule is loaded once, so a rerun keeps edits.
    LaunchedEffect(ruleId, categories, accounts) {
        // When this is null, either because a rule is already loaded or because load found none,
        // only defaults are filled.
        val existing = if (loaded.value) null else vm.load(ruleId)
        if (existing != null) {
            loaded.value = true
            kind.value = existing.kind
            // The amount is stored in cents and turned into plain text so the user can edit it.
            amount.value = Money.formatPlain(existing.amountCents)
            categoryId.value = existing.categoryId
            accountId.value = existing.accountId
            note.value = existing.note
            frequency.value = existing.frequency
            startDate.value = existing.startDate
            endDate.value = existing.endDate
            // The end-date toggle is derived from whether the rule has an end date.
            useEnd.value = existing.endDate != null
            // A rule with no count limit shows an empty field.
            maxCount.value = existing.maxCount?.toString() ?: ""
            paused.value = existing.paused
        } else {
            // Picks the first non-archived category of the current kind. If categories have not
            // arrived yet, the id stays 0L and the next emission tries again.
            if (categoryId.value == 0L) categoryId.value =
                categories.firstOrNull { it.kind == kind.value && !it.archived }?.id ?: 0L
            if (accountId.value == 0L) accountId.value = accounts.firstOrNull { !it.archived }?.id ?: 0L
        }
    }

    // Recomputed on every recomposition, so switching kind immediately changes which categories
    // are offered.
    val filteredCategories = categories.filter { it.kind == kind.value && !it.archived }

    // Only a positive ruleId counts as an existing rule. Zero or a negative id is passed on as
    // null.
    Scaffold(
        topBar = { RecurringEditTopBar(if (ruleId > 0L) ruleId else null, onBack) },
    ) { padding ->
        RecurringEditBody(padding, vm, if (ruleId > 0L) ruleId else null, onBack,
            filteredCategories, accounts, kind, amount, categoryId, accountId, note, frequency,
            startDate, endDate, useEnd, maxCount, pendingCount, paused, showStartPicker, showEndPicker)
    }

    // One dialog handles both dates. If both flags are set, the start picker wins.
    if (showStartPicker.value || showEndPicker.value) {
        val pickingStart = showStartPicker.value
        // The end picker opens on the current end date, or on the start date when no end date is
        // set.
        val initial = if (pickingStart) startDate.value else (endDate.value ?: startDate.value)
        // The picker uses UTC epoch millis, so midnight UTC keeps the same calendar day whatever
        // the device's time zone.
        val state = rememberDatePickerState(
            initialSelectedDateMillis =
                initial.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli(),
        )
        // Applying the chosen date is left to RecurringEditDatePickConfirm. Dismissing clears both
        // flags.
        DatePickerDialog(
            onDismissRequest = { showStartPicker.value = false; showEndPicker.value = false },
            confirmButton = {
                RecurringEditDatePickConfirm(state, pickingStart, startDate, endDate, showStartPicker, showEndPicker)
            },
            dismissButton = { TextButton(onClick = { showStartPicker.value = false; showEndPicker.value = false }) { recurringDatePickerCancel() } },
        ) { DatePicker(state = state) }
    }
}
