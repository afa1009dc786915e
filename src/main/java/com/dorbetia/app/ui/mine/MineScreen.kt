/*
 * Builds the Mine tab as a scrolling column with a heading and one tappable card for each entry in
 * entries. Each card passes its route string to onOpen, so the caller decides which page opens. A
 * card shows its title and, only when the entry has one, a muted subtitle below it.
 */
package com.dorbetia.app.ui.mine

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dorbetia.app.R
import com.dorbetia.app.ui.components.AppCard
import com.dorbetia.app.ui.theme.InkMuted

/** 我的：各功能入口，点按打开对应页面（route）。 */
private val entries = listOf(
    Triple("settings", R.string.settings_title, R.string.menu_reminders_sub),
    Triple("categories", R.string.menu_categories, R.string.menu_categories_sub),
    Triple("import", R.string.menu_import_export, R.string.menu_import_export_sub),
    Triple("recurring", R.string.menu_recurring, R.string.menu_recurring_sub),
    Triple("privacy", R.string.privacy_policy_title, null),
)

@Composable
fun MineScreen(onOpen: (String) -> Unit, modifier: Modifier = Modifier) {
    Column(
        modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text(stringResource(R.string.mine_title), style = MaterialTheme.typography.headlineMedium)
        // Each Triple is split into route, title resource and optional subtitle resource. The
        // privacy entry has a null subtitle, so its card shows the title alone.
        for ((route, title, sub) in entries) {
            AppCard(onClick = { onOpen(route) }) {
                Text(stringResource(title), fontWeight = FontWeight.Medium)
                if (sub != null) Text(stringResource(sub), color = InkMuted, style = MaterialTheme.typography.bodyMedium)
            }
        }
    }
}
