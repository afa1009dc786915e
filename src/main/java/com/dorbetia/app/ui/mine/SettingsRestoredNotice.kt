/*
 * Shows the demo-restored string resource in a snackbar and suspends until the snackbar is
 * dismissed.
 */
package com.dorbetia.app.ui.mine

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import com.dorbetia.app.R

internal suspend fun SettingsRestoredNotice(
    snack: SnackbarHostState,
    context: Context,
) {
    val demoRestored = context.getString(R.string.demo_restored)
    snack.showSnackbar(demoRestored)
}
