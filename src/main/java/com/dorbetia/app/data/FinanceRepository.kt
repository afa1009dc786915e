package com.dorbetia.app.data

import com.dorbetia.app.domain.Account
import com.dorbetia.app.domain.AccountType
import com.dorbetia.app.domain.Budget
import com.dorbetia.app.domain.Category
import com.dorbetia.app.domain.RecurringFrequency
import com.dorbetia.app.domain.RecurringRule
import com.dorbetia.app.domain.Txn
import com.dorbetia.app.domain.TxnKind
import com.dorbetia.app.domain.parseTags

import java.time.LocalDate

/**
 * balance is passed in and is not derived from initialBalanceCents here.
 */
internal fun AccountEntity.toDomain(balance: Long) = Account(
    id = id,
    name = name,
    type = AccountType.fromRaw(type),
    initialBalanceCents = initialBalanceCents,
    colorArgb = colorArgb,
    archived = archived,
    sortOrder = sortOrder,
    balanceCents = balance
)

private fun CategoryEntity.toDomain() = Category(
    id = id,
    name = name,
    kind = TxnKind.fromRaw(kind),
    colorArgb = colorArgb,
    emoji = emoji,
    archived = archived,
    sortOrder = sortOrder
)

private fun BudgetEntity.toDomain() = Budget(
    id = id,
    categoryId = categoryId,
    amountCents = amountCents
)

/**
 * Dates are stored as epoch days, so 0 is 1970-01-01. A null cat or acc gives blank names and
 * colour 0.
 */
private fun RecurringRuleEntity.toDomain(
    cat: CategoryEntity?,
    acc: AccountEntity?
) = RecurringRule(
    id = id,
    amountCents = amountCents,
    kind = TxnKind.fromRaw(kind),
    categoryId = categoryId,
    accountId = accountId,
    note = note,
    frequency = RecurringFrequency.fromRaw(frequency),
    startDate = LocalDate.ofEpochDay(startDateEpochDay),
    endDate = endDateEpochDay?.let { LocalDate.ofEpochDay(it) },
    maxCount = maxCount,
    generatedCount = generatedCount,
    lastGeneratedDate = lastGeneratedEpochDay?.let { LocalDate.ofEpochDay(it) },
    paused = paused,
    categoryName = cat?.name ?: "",
    categoryColorArgb = cat?.colorArgb ?: 0,
    categoryEmoji = cat?.emoji ?: "",
    accountName = acc?.name ?: ""
)

private fun TransactionEntity.toDomain(
    catMap: Map<Long, CategoryEntity>,
    accMap: Map<Long, AccountEntity>
): Txn {
    // An id that is missing from either map leaves the display fields blank ("" and colour 0)
    // instead of failing.
    val cat = catMap[categoryId]
    val acc = accMap[accountId]
    // Null when the row is not a transfer or when the target account is absent from accMap.
    val toAcc = transferToAccountId?.let { accMap[it] }
    return Txn(
        id = id,
        amountCents = amountCents,
        kind = TxnKind.fromRaw(kind),
        occurredAt = occurredAt,
        categoryId = categoryId,
        accountId = accountId,
        note = note,
        tags = parseTags(tags),
        createdAt = createdAt,
        updatedAt = updatedAt,
        categoryName = cat?.name ?: "",
        categoryColorArgb = cat?.colorArgb ?: 0,
        categoryEmoji = cat?.emoji ?: "",
        accountName = acc?.name ?: "",
        accountColorArgb = acc?.colorArgb ?: 0,
        receiptPath = receiptPath,
        recurringRuleId = recurringRuleId,
        transferToAccountId = transferToAccountId,
        toAccountName = toAcc?.name ?: "",
        toAccountColorArgb = toAcc?.colorArgb ?: 0
    )
}

/** 一笔流水（TRANSFER 为单条记账，但对两个账户各产生一次变化）。 */
internal fun TransactionEntity.balanceDeltaFor(accountId: Long): Long = when (kind) {
    "INCOME" -> if (this.accountId == accountId) amountCents else 0L
    "TRANSFER" -> when {
        // A transfer takes amountCents out of accountId and adds it to transferToAccountId. For
        // example, 5000 from A to B gives A -5000 and B +5000. If both ids are equal, this branch
        // matches first, so the delta is -amountCents.
        this.accountId == accountId -> -amountCents
        transferToAccountId == accountId -> amountCents
        else -> 0L
    }
    else -> if (this.accountId == accountId) -amountCents else 0L
}
