/*
 * Callable dismiss handler that closes the alert by key in the view model and, for the "nudge"
 * key, also closes the nudge.
 */
package com.dorbetia.app.ui.home

/** 首页提醒「略过」：关闭该条目；nudge 条目同时关闭提示 */
internal class DismissAlertAction(
    private val vm: HomeViewModel,
    private val alert: FinanceAlerts.Item,
) : () -> Unit {
    override operator fun invoke() {
        vm.dismiss(alert.key)
        if (alert.key == "nudge") vm.dismissNudge()
    }
}
