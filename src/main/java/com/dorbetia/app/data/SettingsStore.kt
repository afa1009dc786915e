package com.dorbetia.app.data

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

data class AppSettings(
    /** An expense at or above this many cents is a large expense. */
    val largeTxnThresholdCents: Long = 100_000,
    /** Days without an entry before the reminder shows; 0 turns it off. */
    val inactivityNudgeDays: Int = 3,
    /** Epoch millis of the last time the reminder was dismissed; 0 = never. */
    val nudgeDismissedAt: Long = 0,
    val privacyAcknowledged: Boolean = false,
)

/** 设置，保存在 SharedPreferences 中，跨重启保留。 */
class SettingsStore(context: Context) {
    private val prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
    private val state = MutableStateFlow(read())
    val settings: StateFlow<AppSettings> = state.asStateFlow()

    private fun read() = AppSettings(
        largeTxnThresholdCents = prefs.getLong(KEY_THRESHOLD, AppSettings().largeTxnThresholdCents),
        inactivityNudgeDays = prefs.getInt(KEY_DAYS, AppSettings().inactivityNudgeDays),
        nudgeDismissedAt = prefs.getLong(KEY_NUDGE_DISMISSED, 0),
        privacyAcknowledged = prefs.getBoolean(KEY_PRIVACY, false),
    )

    fun update(change: (AppSettings) -> AppSettings) {
        val s = change(state.value)
        prefs.edit()
            .putLong(KEY_THRESHOLD, s.largeTxnThresholdCents)
            .putInt(KEY_DAYS, s.inactivityNudgeDays)
            .putLong(KEY_NUDGE_DISMISSED, s.nudgeDismissedAt)
            .putBoolean(KEY_PRIVACY, s.privacyAcknowledged)
            .apply()
        state.value = s
    }

    private companion object {
        const val KEY_THRESHOLD = "large_txn_threshold_cents"
        const val KEY_DAYS = "inactivity_nudge_days"
        const val KEY_NUDGE_DISMISSED = "nudge_dismissed_at"
        const val KEY_PRIVACY = "privacy_acknowledged"
    }
}
