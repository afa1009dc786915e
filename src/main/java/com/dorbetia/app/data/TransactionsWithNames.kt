/*
 * Builds the category and account id maps once, so each transaction needs lookups instead of list
 * scans.
 */
package com.dorbetia.app.data

import com.dorbetia.app.domain.Txn

/**
 * 把按 id 索引的分类和账户 join 到交易上。
 */
internal fun List<TransactionEntity>.withNames(
    categories: List<CategoryEntity>,
    accounts: List<AccountEntity>,
): List<Txn> {
    // If two entities share an id, associateBy keeps the last one.
    val catsById = categories.associateBy { it.id }
    val accsById = accounts.associateBy { it.id }
    return map { tx ->
        tx.toDomain(catsById, accsById)
    }
}
