/*
 * Runs the whole UI in one activity. The application object is provided through LocalApp, and
 * AppHost chooses between the four-tab scaffold and full screens opened over it. Navigation state
 * is two saveable values: the tab index and a space-separated string of routes. The last route, if
 * any, replaces the tabs completely, and system back pops routes only while the stack is not
 * empty. The first-launch privacy dialog sits over the tabs until the user acknowledges it, and
 * that choice is saved through the settings store.
 */
package com.dorbetia.app.ui

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.dorbetia.app.DorbeTiaApp
import com.dorbetia.app.R
import com.dorbetia.app.ui.budget.BudgetScreen
import com.dorbetia.app.ui.home.HomeScreen
import com.dorbetia.app.ui.mine.CategoriesScreen
import com.dorbetia.app.ui.mine.ImportExportScreen
import com.dorbetia.app.ui.mine.MineScreen
import com.dorbetia.app.ui.mine.SettingsScreen
import com.dorbetia.app.ui.privacy.FirstLaunchPrivacyDialog
import com.dorbetia.app.ui.privacy.PrivacyPolicyScreen
import com.dorbetia.app.ui.recurring.RecurringEditScreen
import com.dorbetia.app.ui.recurring.RecurringListScreen
import com.dorbetia.app.ui.theme.DorbeTiaTheme
import com.dorbetia.app.ui.txn.TransactionsScreen
import com.dorbetia.app.ui.txn.TxnEditScreen

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This cast holds only when the manifest declares DorbeTiaApp as the application class.
        val app = application as DorbeTiaApp
        setContent {
            DorbeTiaTheme {
                CompositionLocalProvider(LocalApp provides app) { AppHost() }
            }
        }
    }
}

/**
 * Order matters: the list index is the tab value that AppHost's when turns into a screen, from 0
 * for home to 3 for mine.
 */
private val tabs = listOf(
    R.string.tab_home to Icons.Default.Home,
    R.string.tab_txns to Icons.AutoMirrored.Filled.List,
    R.string.tab_budgets to Icons.Default.DateRange,
    R.string.tab_mine to Icons.Default.AccountCircle,
)

/**
 * The tab host. Screens opened over the tabs form a back stack of routes ("settings",
 * "txn/12", ...), kept as one string so it survives recreation; back pops it.
 */
@Composable
fun AppHost() {
    val app = LocalApp.current
    val settings by app.settings.settings.collectAsState()
    // A plain Int index that rememberSaveable restores after recreation.
    var tab by rememberSaveable { mutableIntStateOf(0) }
    // Kept as one string so rememberSaveable can store it directly. Space is the separator, so
    // route names must not contain spaces.
    var stack by rememberSaveable { mutableStateOf("") }
    // Empty pieces are dropped, so the initial "" means an empty stack.
    val routes = stack.split(' ').filter { it.isNotEmpty() }
    // Both lambdas rebuild the string from routes. For example, open("privacy") on "settings"
    // gives "settings privacy", and back then gives "settings".
    val open: (String) -> Unit = { stack = (routes + it).joinToString(" ") }
    val back: () -> Unit = { stack = routes.dropLast(1).joinToString(" ") }
    val openTxn: (Long) -> Unit = { open("txn/$it") }
    // Disabled at the tab level, so back there goes to the activity's default handling.
    BackHandler(enabled = routes.isNotEmpty(), onBack = back)

    val route = routes.lastOrNull()
    // The number after the slash, e.g. "txn/12" gives 12. A route without a slash, or with a
    // non-number after it, gives 0, which the edit screens receive as their id.
    val id = route?.substringAfter('/', "0")?.toLongOrNull() ?: 0L
    // A missing route, or one with an unknown prefix, falls through to the tab scaffold.
    when (route?.substringBefore('/')) {
        "txn" -> TxnEditScreen(id, back)
        "settings" -> SettingsScreen(onBack = back, onPrivacy = { open("privacy") })
        "categories" -> CategoriesScreen(back)
        "import" -> ImportExportScreen(back)
        "recurring" -> RecurringListScreen(onBack = back, onEdit = { open("rule/$it") })
        "rule" -> RecurringEditScreen(id, back)
        "privacy" -> PrivacyPolicyScreen(back)
        else -> Scaffold(
            bottomBar = {
                NavigationBar {
                    tabs.forEachIndexed { i, (label, icon) ->
                        NavigationBarItem(
                            selected = tab == i,
                            onClick = { tab = i },
                            icon = { Icon(icon, contentDescription = null) },
                            label = { Text(stringResource(label)) },
                        )
                    }
                }
            },
        ) { padding ->
            val modifier = Modifier.padding(padding)
            when (tab) {
                0 -> HomeScreen(openTxn, modifier)
                1 -> TransactionsScreen(openTxn, modifier)
                // BudgetScreen takes no modifier, so a Box applies the scaffold padding around it.
                2 -> androidx.compose.foundation.layout.Box(modifier) { BudgetScreen() }
                else -> MineScreen(open, modifier)
            }
        }
    }
    // Shown only over the tabs. While any route is open, such as the full privacy policy, the
    // dialog is hidden; it returns when the stack empties, until acknowledged.
    if (!settings.privacyAcknowledged && route == null) {
        FirstLaunchPrivacyDialog(
            onAcknowledge = { app.settings.update { it.copy(privacyAcknowledged = true) } },
            onReadFull = { open("privacy") },
        )
    }
}
