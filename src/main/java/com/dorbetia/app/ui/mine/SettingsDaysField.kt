/*
 * Draws a settings block: a bold heading, a muted description and a full-width, single-line
 * numeric text field bound to the caller's days state. The caller owns the MutableState, so it
 * reads and interprets the value elsewhere; this code only keeps the text to digits.
 */
package com.dorbetia.app.ui.mine

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.dorbetia.app.R
import com.dorbetia.app.ui.theme.InkMuted

@Composable
internal fun ColumnScope.SettingsDaysField(days: MutableState<String>) {
    Text(stringResource(R.string.inactivity_title), fontWeight = FontWeight.Medium)
    Text(stringResource(R.string.inactivity_desc), style = MaterialTheme.typography.bodyMedium, color = InkMuted)
    Spacer(Modifier.height(8.dp))
    OutlinedTextField(
        value = days.value,
        onValueChange = { days.value = it.filter { c -> c.isDigit() } },
        label = { Text(stringResource(R.string.inactivity_title)) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        modifier = Modifier.fillMaxWidth(),
    )
}
