/*
 * Domain types that the screens use in place of the stored rows. Each enum's fromRaw turns a
 * stored name back into a value and returns a default (EXPENSE, OTHER or MONTHLY) for an unknown
 * string instead of throwing. RecurringRule works out its next date from the start date and the
 * number generated so far, and Txn works out its signed amount from its kind; neither value is
 * stored.
 */
package com.dorbetia.app.domain

import java.time.LocalDate

/** 收支类型；TRANSFER 为账户间转账。 */
enum class TxnKind {
    EXPENSE, INCOME, TRANSFER;

    companion object {
        /**
         * The match is exact and case-sensitive, so "expense" or "" both fall back to EXPENSE.
         */
        fun fromRaw(raw: String): TxnKind = entries.firstOrNull { it.name == raw } ?: EXPENSE
    }
}

enum class AccountType {
    CASH, BANK, CREDIT_CARD, ALIPAY, WECHAT, OTHER;

    companion object {
        fun fromRaw(raw: String): AccountType = entries.firstOrNull { it.name == raw } ?: OTHER
    }
}

enum class RecurringFrequency {
    DAILY, WEEKLY, MONTHLY, YEARLY;

    /** The n-th occurrence (0 = start) of a rule that starts on [start]. */
    fun occurrence(start: LocalDate, n: Long): LocalDate = when (this) {
        DAILY -> start.plusDays(n)
        WEEKLY -> start.plusWeeks(n)
        // plusMonths clamps to the month's last day. A rule that starts on the 31st gives the 30th
        // in a 30-day month, and it returns to the 31st later because each date is computed from
        // start, not from the previous date. YEARLY on Feb 29 gives Feb 28 in non-leap years.
        MONTHLY -> start.plusMonths(n)
        YEARLY -> start.plusYears(n)
    }

    companion object {
        fun fromRaw(raw: String): RecurringFrequency = entries.firstOrNull { it.name == raw } ?: MONTHLY
    }
}

data class Account(
    val id: Long,
    val name: String,
    val type: AccountType,
    val initialBalanceCents: Long,
    val colorArgb: Int,
    val archived: Boolean,
    val sortOrder: Int,
    val balanceCents: Long,
)

data class Category(
    val id: Long,
    val name: String,
    val kind: TxnKind,
    val colorArgb: Int,
    val emoji: String,
    val archived: Boolean = false,
    val sortOrder: Int = 0,
)

/** categoryId null 为月度总预算。 */
data class Budget(
    val id: Long,
    val categoryId: Long?,
    val amountCents: Long,
)

/** 某分类在一段时间内的支出合计。 */
data class CategorySlice(
    val categoryId: Long,
    val name: String,
    val emoji: String,
    val colorArgb: Int,
    val amountCents: Long,
)

data class RecurringRule(
    val id: Long,
    val amountCents: Long,
    val kind: TxnKind,
    val categoryId: Long,
    val accountId: Long,
    val note: String,
    val frequency: RecurringFrequency,
    val startDate: LocalDate,
    val endDate: LocalDate?,
    val maxCount: Int?,
    val generatedCount: Int,
    val lastGeneratedDate: LocalDate?,
    val paused: Boolean,
    val categoryName: String = "",
    val categoryColorArgb: Int = 0,
    val categoryEmoji: String = "",
    val accountName: String = "",
) {
    /** The next date that would be generated, or null once the end date or max count is reached. */
    val nextDate: LocalDate?
        get() {
            // The date is recomputed from start and count each time. For example, MONTHLY from the
            // 1st with generatedCount 2 gives the 1st of the month two months after start.
            val next = frequency.occurrence(startDate, generatedCount.toLong())
            // maxCount ends the rule regardless of dates: with maxCount 3, the rule ends once 3
            // have been generated. endDate is inclusive, because only a next date strictly after
            // it ends the rule.
            val ended = (maxCount != null && generatedCount >= maxCount) || (endDate != null && next > endDate)
            return if (ended) null else next
        }
}

data class Txn(
    val id: Long,
    val amountCents: Long,
    val kind: TxnKind,
    val occurredAt: Long,
    val categoryId: Long,
    val accountId: Long,
    val note: String,
    val tags: List<String>,
    val createdAt: Long,
    val updatedAt: Long,
    val categoryName: String,
    val categoryColorArgb: Int,
    val categoryEmoji: String,
    val accountName: String,
    val accountColorArgb: Int,
    val receiptPath: String?,
    val recurringRuleId: Long?,
    val transferToAccountId: Long?,
    val toAccountName: String,
    val toAccountColorArgb: Int,
) {
    /** Expense negative, income positive, transfer 0 (it moves money between own accounts). */
    val signedCents: Long
        get() = when (kind) {
            TxnKind.EXPENSE -> -amountCents
            TxnKind.INCOME -> amountCents
            // Transfers give 0, so sums of signedCents leave transfers out of income and expense
            // totals.
            TxnKind.TRANSFER -> 0L
        }
}

/** Tags are stored comma separated. */
fun parseTags(raw: String?): List<String> =
    raw.orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }
