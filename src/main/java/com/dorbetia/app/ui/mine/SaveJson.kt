/*
 * Takes the JSON text from ImportVm, writes it as UTF-8 bytes to the chosen document URI, then
 * shows a confirmation snackbar.
 */
package com.dorbetia.app.ui.mine

import android.content.Context
import android.net.Uri
import androidx.compose.material3.SnackbarHostState
import com.dorbetia.app.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun saveJson(vm:ImportVm,snack:SnackbarHostState,context:Context,uri:Uri){
    val json=vm.json()
    // The write runs on the IO dispatcher, and use closes the stream afterwards.
    withContext(Dispatchers.IO){context.contentResolver.openOutputStream(uri)?.use{it.write(json.toByteArray(Charsets.UTF_8))} }
    snack.showSnackbar(context.getString(R.string.json_saved))
}
