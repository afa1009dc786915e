/*
 * Icon button that calls the caller's onBack when tapped; the auto-mirrored arrow flips direction
 * in right-to-left layouts.
 */
package com.dorbetia.app.ui.mine

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable
internal fun SettingsScreenBackButton(onBack: () -> Unit) {
    IconButton(
        onClick = onBack,
        content = { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null) },
    )
}
