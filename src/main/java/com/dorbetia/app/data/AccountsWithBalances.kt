package com.dorbetia.app.data

import com.dorbetia.app.domain.Account

/**
 * 把账户和交易批量拼成含最新余额的 [Account] 列表。
 *
 * 余额 = 初始余额 + 各笔交易经 [balanceDeltaFor] 算出的对该账户的变动之和。
 */
internal fun accountsWithBalances(
    accounts: List<AccountEntity>,
    transactions: List<TransactionEntity>,
): List<Account> = accounts.map { account ->
    account.toDomain(account.initialBalanceCents + transactions.sumOf { it.balanceDeltaFor(account.id) })
}
