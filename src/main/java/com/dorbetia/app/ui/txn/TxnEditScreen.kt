/*
 * Edit screen for one transaction. It loads the transaction by id, copies amount, category and
 * account into local states, and shows the form only after the load returns a transaction. Save
 * parses the amount and shows an error when it is missing or not positive; otherwise it hands the
 * fields to the view model with onBack as the callback. Delete goes through a confirm dialog. The
 * note state stays null until the user types in the note field.
 */
package com.dorbetia.app.ui.txn

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dorbetia.app.R
import com.dorbetia.app.domain.Money
import com.dorbetia.app.domain.Txn
import com.dorbetia.app.domain.TxnKind
import com.dorbetia.app.ui.LocalApp
import com.dorbetia.app.ui.i18n.displayName
import com.dorbetia.app.ui.i18n.formatLocale
import com.dorbetia.app.ui.i18n.localizedDemoNote
import com.dorbetia.app.ui.mine.BackIconContent

/** 编辑一笔交易：金额、分类（同收支类型）、账户、备注；可删除。 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun TxnEditScreen(id: Long, onBack: () -> Unit) {
    val app = LocalApp.current
    val vm: TxnViewModel = viewModel(factory = TxnViewModel.factory(app))
    val categories by vm.categories.collectAsState()
    val accounts by vm.accounts.collectAsState()
    // txn stays null until load returns a transaction. If load gives null, the form never shows
    // and only the top bar remains.
    var txn by remember { mutableStateOf<Txn?>(null) }
    var amount by remember { mutableStateOf("") }
    // 0L means no category until the load sets the real id.
    var categoryId by remember { mutableStateOf(0L) }
    var accountId by remember { mutableStateOf(0L) }
    // null while unchanged, so a built-in note shows in the UI language and keeps its key.
    var note by remember { mutableStateOf<String?>(null) }
    var error by remember { mutableStateOf<Int?>(null) }
    var confirmDelete by remember { mutableStateOf(false) }

    // Keyed on id, so a new id reloads and overwrites amount, category and account, including
    // edits already typed. The note state is not reset here.
    LaunchedEffect(id) {
        vm.load(id)?.let {
            txn = it
            // The amount text is the stored cents formatted in the current format locale, and save
            // parses it back with parseYuan.
            amount = Money.formatPlain(it.amountCents, formatLocale())
            categoryId = it.categoryId
            accountId = it.accountId
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.edit_txn)) },
                navigationIcon = { BackIconContent(onBack) },
                actions = { TextButton(onClick = { confirmDelete = true }) { Text(stringResource(R.string.action_delete)) } },
            )
        },
    ) { padding ->
        val t = txn ?: return@Scaffold
        // The Scaffold padding is applied before the scroll, and the 16dp padding after it, so the
        // inner spacing scrolls with the content.
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            OutlinedTextField(
                value = amount,
                onValueChange = { amount = it },
                label = { Text(stringResource(R.string.field_amount)) },
                prefix = { Text(Money.symbol) },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            // Transfers get no category picker; categoryId keeps its loaded value and is saved
            // unchanged.
            if (t.kind != TxnKind.TRANSFER) {
                Text(stringResource(R.string.filter_category), style = MaterialTheme.typography.titleMedium)
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Only categories of the same kind that are not archived become chips. If the
                    // loaded category is archived, no chip is selected, but its id is still saved.
                    categories.filter { it.kind == t.kind && !it.archived }.forEach { c ->
                        FilterChip(selected = categoryId == c.id, onClick = { categoryId = c.id }, label = { Text("${c.emoji} ${c.displayName()}") })
                    }
                }
            }
            Text(stringResource(R.string.accounts), style = MaterialTheme.typography.titleMedium)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Archived accounts get no chip. A loaded archived account stays in accountId
                // without showing as selected.
                accounts.filter { !it.archived }.forEach { a ->
                    FilterChip(selected = accountId == a.id, onClick = { accountId = a.id }, label = { Text(a.displayName()) })
                }
            }
            // Shows the localized stored note until the first keystroke. From then on, the field
            // shows and edits the note state.
            OutlinedTextField(
                value = note ?: t.note.localizedDemoNote(),
                onValueChange = { note = it },
                label = { Text(stringResource(R.string.field_note)) },
                modifier = Modifier.fillMaxWidth(),
            )
            error?.let { Text(stringResource(it), color = MaterialTheme.colorScheme.error) }
            // For example, "abc" parses to null and "0" is not above zero, so both show the error;
            // a positive amount goes to save.
            Button(
                onClick = {
                    val cents = Money.parseYuan(amount)
                    if (cents == null || cents <= 0L) {
                        error = R.string.error_invalid_amount
                    } else {
                        // onBack is handed to the view model instead of being called here, so the
                        // screen leaves only when save runs its callback.
                        vm.save(t.id, cents, categoryId, accountId, note ?: t.note, onBack)
                    }
                },
                modifier = Modifier.fillMaxWidth(),
            ) { Text(stringResource(R.string.action_save)) }
        }
    }

    // The delete action sits in the top bar, so it is offered even before txn loads. Confirming
    // uses the id parameter, not the loaded transaction.
    if (confirmDelete) {
        AlertDialog(
            onDismissRequest = { confirmDelete = false },
            title = { Text(stringResource(R.string.delete_txn_title)) },
            text = { Text(stringResource(R.string.delete_txn_body)) },
            confirmButton = {
                TextButton(onClick = { confirmDelete = false; vm.delete(id, onBack) }) { Text(stringResource(R.string.action_delete)) }
            },
            dismissButton = { TextButton(onClick = { confirmDelete = false }) { Text(stringResource(R.string.action_cancel)) } },
        )
    }
}
