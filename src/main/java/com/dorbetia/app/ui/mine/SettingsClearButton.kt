/*
 * Supplies the confirm action for clearing transactions as a composable function value. Pressing
 * it calls vm.clearDemo with a completion callback, then hides the confirmation by setting
 * confirmClear to false.
 */
package com.dorbetia.app.ui.mine

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SettingsClearButton(
    private val vm: SettingsVm,
    private val scope: CoroutineScope,
    private val context: Context,
    private val snack: SnackbarHostState,
    private val confirmClear: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val onConfirm = remember(vm, scope, context) {
            { vm.clearDemo {
                // showing the notice suspends, so the callback launches it on the passed scope
                // instead of running it directly.
                scope.launch {
                    SettingsClearedNotice(snack, context)
                }
            }
            // This runs as soon as clearDemo returns and does not wait for its callback.
            confirmClear.value = false }
        }
        TextButton(onConfirm, content = SettingsButtonLabels.confirmClear)
    }
}
