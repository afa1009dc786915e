/*
 * Renders the monthly budget screen from the view model's UI state, separating the single total
 * budget (categoryId null) from per-category budgets and showing each group in its own card below
 * a month switcher. One nullable editor state drives the edit dialog: null hides it, and a pair of
 * category id and amount text opens it. The id sets the mode: null edits the total, 0 starts a new
 * category budget, and any other id edits that category. Saving hands the chosen category (or
 * null) and the raw amount text to the view model's save, then clears the editor.
 */
package com.dorbetia.app.ui.budget

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.dorbetia.app.R
import com.dorbetia.app.domain.Money
import com.dorbetia.app.ui.LocalApp
import com.dorbetia.app.ui.components.AppCard
import com.dorbetia.app.ui.components.MonthSwitcher
import com.dorbetia.app.ui.i18n.formatLocale

@Composable
fun BudgetScreen() {
    val app = LocalApp.current
    val vm: BudgetViewModel = viewModel(factory = BudgetViewModel.factory(app))
    val ui by vm.ui.collectAsState()
    val editor = remember { mutableStateOf<Pair<Long?, String>?>(null) } // categoryId(null=总预算) to 金额文本

    // If no status has a null category, the total card shows the unset message; if several do,
    // only the first is used.
    val total = ui.statuses.firstOrNull { it.budget.categoryId == null }
    val cats = ui.statuses.filter { it.budget.categoryId != null }
    // The new-budget dialog uses these ids to preselect the first expense category that has no
    // budget yet.
    val usedCategoryIds = cats.mapNotNull { it.budget.categoryId }.toSet()

    // The 0L id is a non-null sentinel, so the dialog opens in category mode with no category
    // chosen and an empty amount.
    Scaffold(
        floatingActionButton = {
            FloatingActionButton(onClick = { editor.value = 0L to "" }) { Icon(Icons.Default.Add, null) }
        },
    ) { padding ->
        Column(
            Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(stringResource(R.string.budget_title), style = MaterialTheme.typography.headlineMedium)
            Text(
                stringResource(R.string.budget_tagline),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
            // The switcher shows ui.month and writes picks back to vm.month, which the view model
            // is expected to turn into fresh statuses.
            MonthSwitcher(ui.month) { vm.month.value = it }

            // Opens the total editor prefilled with the current amount, or with zero formatted for
            // the locale when no total is set.
            AppCard(
                onClick = {
                    editor.value = null to Money.formatPlain(total?.budget?.amountCents ?: 0, formatLocale())
                },
            ) {
                Text(stringResource(R.string.monthly_total_budget))
                if (total == null) {
                    Text(
                        stringResource(R.string.budget_unset),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                } else {
                    BudgetStatusRow(total)
                }
            }

            AppCard {
                Text(stringResource(R.string.category_budgets))
                if (cats.isEmpty()) {
                    Text(
                        stringResource(R.string.no_category_budget),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // Each row reopens the editor with its own category id and amount, so saving
                // targets that category.
                cats.forEach { st ->
                    BudgetStatusRow(st, onClick = { editor.value = st.budget.categoryId to Money.formatPlain(st.budget.amountCents, formatLocale()) })
                }
            }
            // Extra bottom space so the floating add button does not cover the last card when
            // scrolled to the end.
            Spacer(Modifier.height(72.dp))
        }
    }

    editor.value?.let { (catId, amountText) ->
        val isTotal = catId == null
        // Keyed on editor.value, so opening the dialog with a different pair resets the text;
        // while it is open, typed changes live only in this local state.
        var amount by remember(editor.value) { mutableStateOf(amountText) }
        var cat by remember(editor.value) {
            // Example: id 0 gives takeIf null, so the first expense category not in
            // usedCategoryIds is picked; if every one is used this stays null and Save is
            // disabled. Id 7 keeps 7.
            mutableStateOf(catId?.takeIf { it != 0L } ?: ui.expenseCats.firstOrNull { it.id !in usedCategoryIds }?.id)
        }
        AlertDialog(
            onDismissRequest = { editor.value = null },
            title = { Text(stringResource(if (isTotal) R.string.monthly_total_budget else R.string.category_budgets)) },
            confirmButton = {
                // A category budget needs a picked category: null would save the total instead.
                TextButton(enabled = isTotal || cat != null, onClick = {
                    vm.save(if (isTotal) null else cat, amount)
                    editor.value = null
                }) { Text(stringResource(R.string.action_save)) }
            },
            dismissButton = { TextButton(onClick = { editor.value = null }) { Text(stringResource(R.string.action_cancel)) } },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Chips appear only in category mode and list every expense category,
                    // including ones that already have a budget.
                    if (!isTotal) {
                        Text(stringResource(R.string.budget_category_picker), color = MaterialTheme.colorScheme.onSurfaceVariant)
                        ui.expenseCats.forEach { c ->
                            FilterChip(
                                selected = cat == c.id,
                                onClick = { cat = c.id },
                                label = {
                                    CategoryName(c)
                                },
                            )
                        }
                    }
                    // The amount stays as free text with a decimal keyboard; it is not parsed
                    // here, only passed to vm.save.
                    OutlinedTextField(
                        value = amount,
                        onValueChange = { amount = it },
                        label = { Text(stringResource(R.string.field_amount_label)) },
                        prefix = { Text(Money.symbol) },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                        singleLine = true,
                    )
                }
            },
        )
    }
}
