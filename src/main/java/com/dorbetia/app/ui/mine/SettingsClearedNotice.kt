/*
 * Shows the transactions-cleared string resource in a snackbar and suspends until the snackbar is
 * dismissed.
 */
package com.dorbetia.app.ui.mine

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import com.dorbetia.app.R

internal suspend fun SettingsClearedNotice(
    snack: SnackbarHostState,
    context: Context,
) {
    val txnCleared = context.getString(R.string.txns_cleared)
    snack.showSnackbar(txnCleared)
}
