/*
 * Shared privacy UI pieces: the block types a policy text is split into, a back button for the top
 * bar, and the content of the first-launch notice dialog. The dialog content attaches the given
 * FocusRequester to the "got it" button, so the caller can focus that button. requestFocus throws
 * if it is called before this content has been composed.
 */
package com.dorbetia.app.ui.privacy

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.dorbetia.app.R
import com.dorbetia.app.ui.mine.BackIconContent

/** A piece of the policy text as parsePrivacyBlocks splits it. */
sealed interface PrivacyBlock {
    data class Headline(val text: String) : PrivacyBlock
    data class Paragraph(val text: String) : PrivacyBlock
    /**
     * One Bullets block holds a whole list, so the items render together rather than as separate
     * paragraphs.
     */
    data class Bullets(val items: List<String>) : PrivacyBlock
}

@Composable
fun BackTopBarButton(onBack: () -> Unit) = BackIconContent(onBack)

/** Title, short notice, and the "read full" and "got it" buttons. */
@Composable
fun FirstLaunchPrivacyDialogContent(
    focusRequester: FocusRequester,
    title: String,
    onReadFull: () -> Unit,
    onAcknowledge: () -> Unit,
) {
    Column(Modifier.padding(24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(title, style = MaterialTheme.typography.headlineSmall)
        Text(stringResource(R.string.privacy_notice_body), style = MaterialTheme.typography.bodyMedium)
        // Arrangement.End right-aligns the buttons, with "read full" to the left of "got it".
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
            TextButton(onClick = onReadFull) { Text(stringResource(R.string.privacy_notice_read_full)) }
            TextButton(onClick = onAcknowledge, modifier = Modifier.focusRequester(focusRequester)) {
                Text(stringResource(R.string.privacy_notice_got_it))
            }
        }
    }
}
