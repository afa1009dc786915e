package com.dorbetia.app.domain

import java.math.BigDecimal
import java.text.NumberFormat
import java.time.LocalDate
import java.util.Locale

/** 金额以分（Long）保存，界面以元显示。 */
object Money {
    const val symbol = "¥"

    /** 12345 -> "123.45", grouped as the locale does; no symbol. */
    fun formatPlain(cents: Long, locale: Locale = Locale.getDefault()): String {
        val f = NumberFormat.getNumberInstance(locale)
        f.minimumFractionDigits = 2
        f.maximumFractionDigits = 2
        return f.format(BigDecimal.valueOf(cents, 2))
    }

    /** "12.3" -> 1230; blank or not an amount -> null. Grouping commas and a leading ¥ are accepted. */
    fun parseYuan(text: String): Long? {
        val t = text.trim().removePrefix(symbol).replace(",", "").trim()
        if (t.isEmpty()) return null
        return runCatching { BigDecimal(t).movePointRight(2).setScale(0, java.math.RoundingMode.HALF_UP).longValueExact() }
            .getOrNull()
    }
}

object AppClock {
    fun today(): LocalDate = LocalDate.now()
}
