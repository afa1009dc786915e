/*
 * Shows the localized settings-saved message as a snackbar, suspending the caller until it is
 * dismissed.
 */
package com.dorbetia.app.ui.mine

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import com.dorbetia.app.R

internal suspend fun showSettingsSavedSnackbar(snack: SnackbarHostState, context: Context) {
    snack.showSnackbar(context.getString(R.string.settings_saved))
}
