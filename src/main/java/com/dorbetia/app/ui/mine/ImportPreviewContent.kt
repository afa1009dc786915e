/*
 * Renders the body of an import preview inside a column: the format and source name, new and
 * duplicate counts, any warnings, up to eight CSV rows, and backup entity counts when a backup is
 * present. It ends with three buttons, each of which hands a different ImportMode to
 * ImportVm.apply. Everything shown comes from the ImportPreview passed in, and the composable
 * keeps no state of its own.
 */
package com.dorbetia.app.ui.mine

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.dorbetia.app.R
import com.dorbetia.app.data.ImportMode
import com.dorbetia.app.data.ImportPreview
import com.dorbetia.app.ui.i18n.localizedDemoNote
import com.dorbetia.app.ui.theme.InkMuted

// Card content showing an import preview and the three import actions.
@Composable
internal fun ColumnScope.ImportPreviewContent(preview: ImportPreview, vm: ImportVm) {
    androidx.compose.material3.Text(stringResource(R.string.preview_title, preview.format), fontWeight = FontWeight.Medium)
    androidx.compose.material3.Text(preview.sourceName, color = InkMuted, style = MaterialTheme.typography.bodyMedium)
    androidx.compose.foundation.layout.Spacer(Modifier.height(6.dp))
    androidx.compose.material3.Text(stringResource(R.string.preview_counts, preview.newCount, preview.duplicateCount))
    for (warning in preview.warnings) {
        androidx.compose.material3.Text(warning, color = InkMuted, style = MaterialTheme.typography.bodyMedium)
    }
    androidx.compose.foundation.layout.Spacer(Modifier.height(8.dp))
    // Only the first eight rows are shown. With 20 rows, for example, rows 1 to 8 appear and the
    // line below reports 20.
    val visibleRows = preview.csvRows.take(8)
    for (row in visibleRows) {
        androidx.compose.material3.Text(
            "${row.date} ${row.type} ${row.amount} ${row.category} ${row.note.localizedDemoNote()}",
            style = MaterialTheme.typography.bodyMedium,
        )
    }
    // This uses the same limit of eight as take(8) and passes the full row count, not the number
    // of hidden rows.
    if (preview.csvRows.size > 8) {
        androidx.compose.material3.Text(stringResource(R.string.preview_rows_more, preview.csvRows.size), color = InkMuted)
    }
    // Backup counts appear only when preview.backup is non-null, so a preview without a backup
    // skips this block.
    preview.backup?.let { backup ->
        androidx.compose.material3.Text(
            stringResource(
                R.string.preview_backup_counts,
                backup.accounts.size,
                backup.categories.size,
                backup.transactions.size,
                backup.budgets.size,
            ),
        )
    }
    androidx.compose.foundation.layout.Spacer(Modifier.height(8.dp))
    // Each button passes an empty completion callback, so this content does nothing further after
    // apply returns.
    androidx.compose.material3.Button(onClick = { vm.apply(ImportMode.SKIP_DUPLICATES, { }) }, modifier = Modifier.fillMaxWidth()) { androidx.compose.material3.Text(stringResource(R.string.import_skip_dupes)) }
    androidx.compose.material3.OutlinedButton(onClick = { vm.apply(ImportMode.IMPORT_ALL, { }) }, modifier = Modifier.fillMaxWidth()) { androidx.compose.material3.Text(stringResource(R.string.import_all)) }
    androidx.compose.material3.OutlinedButton(onClick = { vm.apply(ImportMode.REPLACE_ALL, { }) }, modifier = Modifier.fillMaxWidth()) { androidx.compose.material3.Text(stringResource(R.string.import_replace)) }
}
