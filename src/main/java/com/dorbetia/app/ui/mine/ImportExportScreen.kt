package com.dorbetia.app.ui.mine

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dorbetia.app.R
import com.dorbetia.app.ui.LocalApp
import com.dorbetia.app.ui.components.AppCard
import com.dorbetia.app.ui.theme.InkMuted
import kotlinx.coroutines.launch

@Composable
fun ImportExportScreen(onBack: () -> Unit) {
    val app = LocalApp.current
    val vm: ImportVm = viewModel(factory = ImportVm.factory(app))
    val preview by vm.preview.collectAsState()
    val result by vm.result.collectAsState()
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val snack = remember { SnackbarHostState() }
    val csvLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("text/csv")) { uri ->
        if (uri != null) scope.launch { saveCsv(vm, snack, context, uri) }
    }
    val jsonLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/json")) { uri ->
        if (uri != null) scope.launch { saveJson(vm, snack, context, uri) }
    }
    val openLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) scope.launch { openImportDocument(uri, vm, context) }
    }

    Scaffold(
        topBar = { TopAppBar(title = { Text(stringResource(R.string.import_export_title)) }, navigationIcon = { BackIconContent(onBack) }) },
        snackbarHost = { SnackbarHost(snack) },
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            AppCard {
                Text(stringResource(R.string.export_section), fontWeight = FontWeight.Medium)
                Text(stringResource(R.string.export_desc), color = InkMuted, style = MaterialTheme.typography.bodyMedium)
                Button(onClick = { csvLauncher.launch(context.getString(R.string.export_csv_filename)) }, Modifier.fillMaxWidth()) {
                    Text(stringResource(R.string.save_csv))
                }
                OutlinedButton(onClick = { jsonLauncher.launch(context.getString(R.string.export_json_filename)) }, Modifier.fillMaxWidth()) {
                    Text(stringResource(R.string.save_json))
                }
            }
            AppCard {
                Text(stringResource(R.string.import_section), fontWeight = FontWeight.Medium)
                Text(stringResource(R.string.import_desc), color = InkMuted, style = MaterialTheme.typography.bodyMedium)
                Button(onClick = { openLauncher.launch(arrayOf("text/*", "application/json")) }, Modifier.fillMaxWidth()) {
                    Text(stringResource(R.string.pick_file))
                }
            }
            preview?.let { AppCard { ImportPreviewContent(it, vm) } }
            result?.let { (res, counts) -> Text(stringResource(res, *counts.toTypedArray())) }
        }
    }
}
