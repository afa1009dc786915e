package com.dorbetia.app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.dorbetia.app.R

/**
 * The content description comes from a string resource, so screen readers announce the localized
 * month label.
 */
private val lambda1 = @Composable {
    Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, stringResource(R.string.prev_month))
}

private val lambda2 = @Composable {
    Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, stringResource(R.string.next_month))
}

/**
 * Empty row content for slots that require a RowScope lambda.
 */
private val lambda3: @Composable RowScope.() -> Unit = {
}
