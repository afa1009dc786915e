/*
 * Renders a one-row month picker whose arrow buttons report the previous or next month through
 * onChange, with the current month shown as year-month text between them. The component holds no
 * state of its own, so the caller must store the new month and pass it back for the label to
 * change.
 */
package com.dorbetia.app.ui.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import java.time.YearMonth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.dorbetia.app.R
import com.dorbetia.app.ui.i18n.formatLocale
import java.time.format.DateTimeFormatter

/**
 * As a top-level val, this lambda is created once and shared by every MonthSwitcher as button
 * content, instead of a new lambda being built on each recomposition.
 */
private val prevMonthIcon = @Composable {
    Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, stringResource(R.string.prev_month))
}

private val nextMonthIcon = @Composable {
    Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, stringResource(R.string.next_month))
}

private val emptyRowContent: @Composable RowScope.() -> Unit = {
}

/** 月份切换：上一月 / 当前月份 / 下一月。 */
@Composable
fun MonthSwitcher(month: YearMonth, onChange: (YearMonth) -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // minusMonths rolls the year back when needed, so January 2024 yields December 2023.
        IconButton(onClick = { onChange(month.minusMonths(1)) }, content = prevMonthIcon)
        // weight(1f) gives the label all the width the two buttons leave, so the centred text sits
        // midway between the arrows.
        Text(
            month.format(DateTimeFormatter.ofPattern("yyyy-MM", formatLocale())),
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.titleMedium,
            textAlign = androidx.compose.ui.text.style.TextAlign.Center,
        )
        IconButton(onClick = { onChange(month.plusMonths(1)) }, content = nextMonthIcon)
    }
}
