/*
 * Lays out the settings options inside the scaffold's padding: a privacy card, a threshold card
 * and a days card, then the save, clear and restore buttons. The caller owns the threshold and
 * days text as MutableState, which the fields edit and save reads. Clear and restore only raise
 * confirmClear or confirmReset. SettingsClearButton and SettingsResetButton run the actual work
 * and lower those same flags.
 */
package com.dorbetia.app.ui.mine

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dorbetia.app.R
import com.dorbetia.app.ui.components.AppCard
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Scaffold content of the settings screen: option cards followed by the action buttons.
internal class SettingsScreenBody(
    private val vm: SettingsVm,
    private val threshold: MutableState<String>,
    private val days: MutableState<String>,
    private val scope: CoroutineScope,
    private val context: Context,
    private val onPrivacy: () -> Unit,
    private val snack: SnackbarHostState,
    private val confirmClear: MutableState<Boolean>,
    private val confirmReset: MutableState<Boolean>,
) : @Composable (PaddingValues) -> Unit {
    @Composable
    override fun invoke(padding: PaddingValues) {
        // The scaffold insets are applied first, then a fixed 16 dp margin, and the children are
        // spaced 12 dp apart.
        Column(
            Modifier.padding(padding).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            AppCard { SettingsPrivacyButton(onPrivacy) }
            AppCard { SettingsThresholdField(threshold) }
            AppCard { SettingsDaysField(days) }
            // The lambda is keyed on the state holders, not their values, so one lambda reads the
            // current text at each click.
            val onSave: () -> Unit = remember(vm, threshold, days, scope, context) {
                {
                    // save receives the raw strings and returns before the saved snackbar is
                    // launched on scope.
                    vm.save(threshold.value, days.value)
                    scope.launch {
                        showSettingsSavedSnackbar(snack, context)
                    }
                }
            }
            Button(onSave, Modifier.fillMaxWidth(), content = SettingsButtonLabels.saveSettings)
            // Only raises the flag here; the clearing itself happens in SettingsClearButton.
            val onClear = remember { { confirmClear.value = true } }
            OutlinedButton(onClear, Modifier.fillMaxWidth(), content = SettingsButtonLabels.clearAllTxns)
            // Only raises the flag here; the restoring itself happens in SettingsResetButton.
            val onReset = remember { { confirmReset.value = true } }
            OutlinedButton(onReset, Modifier.fillMaxWidth(), content = SettingsButtonLabels.restoreDemo)
        }
    }
}
