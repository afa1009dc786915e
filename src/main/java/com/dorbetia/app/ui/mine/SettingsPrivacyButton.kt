/*
 * Full-width outlined button labelled with the privacy policy title; tapping it only calls the
 * caller's onPrivacy callback.
 */
package com.dorbetia.app.ui.mine

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.dorbetia.app.R

@Composable
internal fun ColumnScope.SettingsPrivacyButton(onPrivacy: () -> Unit) {
    // The ColumnScope receiver means this can only be called inside a Column's content.
    OutlinedButton(onClick = onPrivacy, modifier = Modifier.fillMaxWidth()) {
        Text(stringResource(R.string.privacy_policy_title))
    }
}
