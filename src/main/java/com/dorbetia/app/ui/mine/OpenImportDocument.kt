/*
 * Reads the text of the document at the given URI off the main thread, then passes its name and
 * text to vm.parse.
 */
package com.dorbetia.app.ui.mine

import android.content.Context
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun openImportDocument(uri: Uri, vm: ImportVm, context: Context) {
    val name = uri.lastPathSegment ?: "import"
    val csv = withContext(Dispatchers.IO) {
        // A null stream yields an empty string, so parse still runs.
        context.contentResolver.openInputStream(uri)?.bufferedReader()?.use { it.readText() } ?: ""
    }
    vm.parse(name, csv)
}
