/*
 * Draws the finance alert at an index as a Banner that shows its title, body, container and
 * content, with a click handler.
 */
package com.dorbetia.app.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.dorbetia.app.ui.components.Banner

internal class BannerItemContent(
    private val items: List<FinanceAlerts.Item>,
    private val vm: HomeViewModel,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val alert = items[index]
        // Keyed on vm and alert, so one DismissAlertAction is reused across recompositions until
        // either changes.
        val onClick = remember(vm, alert) { DismissAlertAction(vm, alert) }
        Banner(
            title = alert.title,
            body = alert.body,
            alert.container,
            alert.content,
            onClick,
        )
    }
}
