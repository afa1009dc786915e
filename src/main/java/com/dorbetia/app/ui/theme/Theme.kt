/*
 * Holds the app's colours: muted text, transfer, expense and income colours, the light and dark
 * Material colour schemes, and container and content pairs for the four finance alerts.
 * DorbeTiaTheme picks the dark or light scheme from the system setting on each composition. The
 * alert functions return fixed pairs whatever that setting is.
 */
package com.dorbetia.app.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** 次要文字颜色。 */
val InkMuted = Color(0xFF6B7280)
val transfer = Color(0xFF3D5A80)
val expenseColor = Color(0xFFD62828)
val incomeColor = Color(0xFF2D6A4F)

private val Light = lightColorScheme(
    primary = Color(0xFF2A9D8F),
    secondary = Color(0xFF3D5A80),
    background = Color(0xFFF7F5F0),
    surface = Color(0xFFFFFFFF),
)
/**
 * Dark sets only primary and secondary; every other role keeps the darkColorScheme defaults.
 */
private val Dark = darkColorScheme(
    primary = Color(0xFF5CC8BA),
    secondary = Color(0xFF98C1D9),
)

@Composable
fun DorbeTiaTheme(content: @Composable () -> Unit) {
    // isSystemInDarkTheme is read during composition, so a change of system theme recomposes with
    // the other scheme.
    MaterialTheme(colorScheme = if (isSystemInDarkTheme()) Dark else Light, content = content)
}

/** Alert container and content colours: over budget, near budget, large expense, no entry. */
@Composable
fun financeAlertOverColors() = Color(0xFFFFDAD6) to Color(0xFF410002)

@Composable
fun financeAlertWarnColors() = Color(0xFFFFF1C2) to Color(0xFF3D2E00)

@Composable
fun financeAlertLargeExpenseColors() = Color(0xFFE3DFFF) to Color(0xFF1D1148)

@Composable
fun financeAlertNudgeColors() = Color(0xFFD3EDE8) to Color(0xFF0B332C)
