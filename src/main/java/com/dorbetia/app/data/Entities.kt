/*
 * Room table rows for the book. Money is held as whole cents in Long fields, and kind, type and
 * frequency are held as enum name strings. Timestamps are epoch millis, while the recurring rule's
 * dates are epoch days. An id of 0 lets Room generate the key on insert.
 */
package com.dorbetia.app.data

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(tableName = "accounts")
data class AccountEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val type: String,
    val initialBalanceCents: Long = 0,
    val colorArgb: Int,
    val archived: Boolean = false,
    val sortOrder: Int = 0,
)

@Entity(tableName = "categories")
data class CategoryEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val kind: String,
    val colorArgb: Int,
    val emoji: String,
    val archived: Boolean = false,
    val sortOrder: Int = 0,
)

/** categoryId null is the month's total budget. */
@Entity(tableName = "budgets", indices = [Index("categoryId")])
data class BudgetEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val categoryId: Long?,
    val amountCents: Long,
)

/**
 * Indexed on occurredAt, the column that the date-range and newest-first queries filter and sort
 * on. transferToAccountId is set only for transfers, and tags is one comma-separated string that
 * parseTags splits.
 */
@Entity(tableName = "transactions", indices = [Index("occurredAt")])
data class TransactionEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val amountCents: Long,
    val kind: String,
    val occurredAt: Long,
    val categoryId: Long,
    val accountId: Long,
    val note: String = "",
    val tags: String = "",
    val createdAt: Long,
    val updatedAt: Long,
    val receiptPath: String? = null,
    val recurringRuleId: Long? = null,
    val transferToAccountId: Long? = null,
)

/**
 * generatedCount and lastGeneratedEpochDay record progress. When they are not null,
 * endDateEpochDay and maxCount limit how far the rule runs; RecurringRule.nextDate applies both
 * limits.
 */
@Entity(tableName = "recurring_rules")
data class RecurringRuleEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val amountCents: Long,
    val kind: String,
    val categoryId: Long,
    val accountId: Long,
    val note: String = "",
    val frequency: String,
    val startDateEpochDay: Long,
    val endDateEpochDay: Long? = null,
    val maxCount: Int? = null,
    val generatedCount: Int = 0,
    val lastGeneratedEpochDay: Long? = null,
    val paused: Boolean = false,
    val createdAt: Long,
)
