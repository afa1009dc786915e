package com.dorbetia.app.ui.i18n

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import com.dorbetia.app.domain.Account
import com.dorbetia.app.domain.Category
import com.dorbetia.app.domain.Money
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

/** Locale for amounts and dates; a plain function, so click handlers may call it. */
fun formatLocale(): Locale = Locale.getDefault()

object AppFormatters {
    /** 12345 -> "¥123.45", -12345 -> "-¥123.45". */
    fun formatYuan(cents: Long): String =
        (if (cents < 0) "-" else "") + Money.symbol + Money.formatPlain(kotlin.math.abs(cents), formatLocale())

    fun monthDayWeek(day: LocalDate): String =
        day.format(DateTimeFormatter.ofPattern("MM-dd EEE", formatLocale()))
}

@Composable
fun isEnglishUi(): Boolean = LocalConfiguration.current.locales[0].language != "zh"

/** Built-in names are string resource names with the given prefix; anything else is shown as typed. */
fun Context.builtInText(key: String, prefix: String): String {
    if (!key.startsWith(prefix)) return key
    val id = resources.getIdentifier(key, "string", packageName)
    return if (id != 0) getString(id) else key
}

@Composable
private fun builtInText(key: String, prefix: String): String {
    // Read so that a change of language recomposes the text.
    LocalConfiguration.current
    return LocalContext.current.builtInText(key, prefix)
}

@Composable
fun localizedCategoryName(name: String): String = builtInText(name, "cat_")

@Composable
fun String.localizedDemoNote(): String = builtInText(this, "demo_note_")

@Composable
fun Category.displayName(): String = localizedCategoryName(name)

@Composable
fun localizedAccountName(name: String): String = builtInText(name, "account_type_")

@Composable
fun Account.displayName(): String = localizedAccountName(name)
