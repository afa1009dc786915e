package com.dorbetia.app.data

import com.dorbetia.app.domain.Txn

/**
 * 把按 id 索引的分类和账户 join 到某一时间区间内的交易上。
 */
internal fun List<TransactionEntity>.withNamesList(
    categories: List<CategoryEntity>,
    accounts: List<AccountEntity>,
): List<Txn> {
    val catsById = categories.associateBy { it.id }
    val accsById = accounts.associateBy { it.id }
    // Each transaction gives exactly one Txn, so size is the exact capacity.
    val out = ArrayList<Txn>(size)
    for (tx in this) {
        out += tx.toDomain(catsById, accsById)
    }
    return out
}
