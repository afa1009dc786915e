/*
 * Settings page for the large-transaction threshold and the inactivity nudge days, plus two data
 * actions (clearing all transactions and restoring the demo book), each behind a confirm dialog.
 * SettingsVm wraps the app's settings store and repository. SettingsScreen seeds text states from
 * the stored settings once. It builds a body object and two confirm-button objects that share
 * those states and a snackbar host. The confirmClear and confirmReset flags are handed to the body
 * and the button objects, and their values decide whether each dialog is composed.
 */
package com.dorbetia.app.ui.mine

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.dorbetia.app.DorbeTiaApp
import com.dorbetia.app.R
import com.dorbetia.app.domain.Money
import com.dorbetia.app.ui.LocalApp
import com.dorbetia.app.ui.i18n.formatLocale
import kotlinx.coroutines.launch

/** Button labels of the settings screen. */
internal object SettingsButtonLabels {
    /**
     * Each label is a lambda held in a val, so every recomposition reuses the same instance. The
     * RowScope receiver matches the content slot of Material buttons.
     */
    val saveSettings: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.save_settings)) }
    val clearAllTxns: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.clear_all_txns)) }
    val restoreDemo: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.restore_demo)) }
    val confirmClear: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_clear)) }
    val confirmRestore: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_restore)) }
}

/**
 * settings is the same object as app.settings.settings; the screen reads its value directly.
 */
class SettingsVm(private val app: DorbeTiaApp) : ViewModel() {
    val settings = app.settings.settings

    /** Threshold in yuan, days as a number; text that is no number keeps the old value. */
    fun save(thresholdText: String, daysText: String) {
        // update receives the current settings and stores the copy returned. A field that does not
        // parse falls back to the current value. For example, threshold text "abc" with days " 7 "
        // keeps the threshold and sets the days to 7, after trim.
        app.settings.update {
            it.copy(
                largeTxnThresholdCents = Money.parseYuan(thresholdText) ?: it.largeTxnThresholdCents,
                inactivityNudgeDays = daysText.trim().toIntOrNull() ?: it.inactivityNudgeDays,
            )
        }
    }

    /** Deletes every transaction. */
    fun clearDemo(onDone: () -> Unit) {
        // onDone runs only after clearTransactions returns. The coroutine lives in viewModelScope,
        // so it is cancelled with the ViewModel, and onDone is then not called.
        viewModelScope.launch {
            app.repository.clearTransactions()
            onDone()
        }
    }

    /** Puts the demo book back. */
    fun resetAll(onDone: () -> Unit) {
        viewModelScope.launch {
            app.repository.resetDemo()
            onDone()
        }
    }

    /**
     * viewModel() uses this factory only when its store has no SettingsVm yet, so the app captured
     * at first creation stays in use.
     */
    companion object {
        fun factory(app: DorbeTiaApp): ViewModelProvider.Factory = viewModelFactory { initializer { SettingsVm(app) } }
    }
}

@Composable
fun SettingsScreen(onBack: () -> Unit, onPrivacy: () -> Unit) {
    val app = LocalApp.current
    val vm: SettingsVm = viewModel(factory = SettingsVm.factory(app))
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val snack = remember { SnackbarHostState() }
    // The remembered states below are seeded from this value only on first composition. Later
    // recompositions do not refill the fields from newer stored settings.
    val stored = vm.settings.value
    // Cents are turned into plain yuan text in the format locale, so save can read them back with
    // parseYuan.
    val threshold = remember { mutableStateOf(Money.formatPlain(stored.largeTxnThresholdCents, formatLocale())) }
    val days = remember { mutableStateOf(stored.inactivityNudgeDays.toString()) }
    val confirmClear = remember { mutableStateOf(false) }
    val confirmReset = remember { mutableStateOf(false) }
    // The body object is rebuilt only when vm, scope or context changes; onPrivacy and the state
    // holders are not keys. The MutableState holders are shared by reference, so changes made
    // through the body are seen by the dialogs below.
    val body = remember(vm, scope, context) {
        SettingsScreenBody(vm, threshold, days, scope, context, onPrivacy, snack, confirmClear, confirmReset)
    }
    // The screen parts are classes of composable function type: called directly, not handed on as values.
    val clearButton = remember(vm, scope, context) { SettingsClearButton(vm, scope, context, snack, confirmClear) }
    val resetButton = remember(vm, scope, context) { SettingsResetButton(vm, scope, context, snack, confirmReset) }

    // Scaffold's content lambda hands its inner padding straight to the body.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.settings_title)) },
                navigationIcon = { SettingsScreenBackButton(onBack) },
            )
        },
        snackbarHost = { SnackbarHost(snack) },
    ) { body(it) }

    // The dialog is composed only while its flag is true. Dismissing or cancelling sets the flag
    // back to false. The confirm button object got the same flag when it was built.
    if (confirmClear.value) {
        AlertDialog(
            onDismissRequest = { confirmClear.value = false },
            title = { Text(stringResource(R.string.confirm_clear_txns_title)) },
            text = { Text(stringResource(R.string.confirm_clear_txns_body)) },
            confirmButton = { clearButton() },
            dismissButton = { TextButton(onClick = { confirmClear.value = false }) { Text(stringResource(R.string.action_cancel)) } },
        )
    }
    if (confirmReset.value) {
        AlertDialog(
            onDismissRequest = { confirmReset.value = false },
            title = { Text(stringResource(R.string.confirm_restore_demo_title)) },
            text = { Text(stringResource(R.string.confirm_restore_demo_body)) },
            confirmButton = { resetButton() },
            dismissButton = { TextButton(onClick = { confirmReset.value = false }) { Text(stringResource(R.string.action_cancel)) } },
        )
    }
}
