package com.dorbetia.app.data

/** One transaction line of the CSV export: date yyyy-MM-dd, TxnKind name, amount in yuan. */
data class CsvRow(
    val date: String,
    val type: String,
    val amount: String,
    val category: String,
    val account: String,
    val note: String,
)

/** A JSON backup of the whole book. */
data class BackupFile(
    val accounts: List<AccountEntity>,
    val categories: List<CategoryEntity>,
    val transactions: List<TransactionEntity>,
    val budgets: List<BudgetEntity>,
    val rules: List<RecurringRuleEntity> = emptyList(),
)
