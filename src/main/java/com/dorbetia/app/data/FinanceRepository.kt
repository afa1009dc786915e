/*
 * Maps Room entities to domain models and puts the account, category, budget, transaction and
 * recurring-rule DAOs behind one repository. Reads are Flows that combine several DAO streams, so
 * balances, transaction names and budget progress update whenever a source table emits. Writes are
 * suspend functions. The multi-step ones run inside db.withTransaction so they apply as one unit:
 * deleting a category, resetting, restoring, importing and generating recurring transactions. A
 * transfer is a single row that moves money out of accountId and into transferToAccountId. Month
 * bounds and stored times use the system zone, and day-only dates are stored at local noon.
 */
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
import com.dorbetia.app.domain.AppClock
import com.dorbetia.app.domain.CategorySlice
import com.dorbetia.app.domain.Money

import androidx.room.withTransaction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import java.time.LocalDate
import java.time.LocalTime
import java.time.YearMonth
import java.time.ZoneId

/**
 * The balance is supplied by the caller; the entity itself holds only the initial balance.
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

internal fun CategoryEntity.toDomain() = Category(
    id = id,
    name = name,
    kind = TxnKind.fromRaw(kind),
    colorArgb = colorArgb,
    emoji = emoji,
    archived = archived,
    sortOrder = sortOrder
)

internal fun BudgetEntity.toDomain() = Budget(
    id = id,
    categoryId = categoryId,
    amountCents = amountCents
)

/**
 * Name, color and emoji fall back to empty text or 0 when the category or account is null, so a
 * rule still maps when its referenced row is missing.
 */
internal fun RecurringRuleEntity.toDomain(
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

/**
 * Uses prebuilt id maps so a whole list maps without a query per row; a missing category or
 * account gives empty names and 0 colors.
 */
internal fun TransactionEntity.toDomain(
    catMap: Map<Long, CategoryEntity>,
    accMap: Map<Long, AccountEntity>
): Txn {
    val cat = catMap[categoryId]
    val acc = accMap[accountId]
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
        // A transfer of 5000 from account 1 to account 2 gives -5000 for account 1 and +5000 for
        // account 2. Any raw kind other than INCOME or TRANSFER counts as money leaving accountId.
        this.accountId == accountId -> -amountCents
        transferToAccountId == accountId -> amountCents
        else -> 0L
    }
    else -> if (this.accountId == accountId) -amountCents else 0L
}

/** 一个月的收支合计；balance = 收入 - 支出，转账不计入收支。 */
data class MonthSummary(
    val expenseCents: Long = 0,
    val incomeCents: Long = 0,
    val balanceCents: Long = 0,
    val transferCents: Long = 0,
)

/** 预算执行情况：over 为超支，warn 为已用 80% 及以上但未超支。 */
data class BudgetStatus(
    val budget: Budget,
    val category: Category?,
    val spentCents: Long,
) {
    /**
     * A zero or negative budget yields 0 instead of dividing. For example, 8500 spent of 10000
     * gives 0.85, so warn is true and over is false.
     */
    val ratio: Float get() = if (budget.amountCents > 0) spentCents.toFloat() / budget.amountCents else 0f
    val over: Boolean get() = spentCents > budget.amountCents
    /**
     * over uses a strict comparison, so spending exactly the budget gives ratio 1.0, which is warn
     * and not over.
     */
    val warn: Boolean get() = !over && ratio >= 0.8f
}

/** epoch millis of the month's first moment and of the next month's, in the system zone. */
fun YearMonth.millisRange(): Pair<Long, Long> {
    // The pair is half-open: the second value is the first moment of the following month, not the
    // month's last millisecond.
    val zone = ZoneId.systemDefault()
    return atDay(1).atStartOfDay(zone).toInstant().toEpochMilli() to
        plusMonths(1).atDay(1).atStartOfDay(zone).toInstant().toEpochMilli()
}

/**
 * Pinning a date to local noon keeps the instant inside that day, so toLocalDate in the same zone
 * returns the same date.
 */
fun LocalDate.noonMillis(): Long = atTime(LocalTime.NOON).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()

fun Long.toLocalDate(): LocalDate =
    java.time.Instant.ofEpochMilli(this).atZone(ZoneId.systemDefault()).toLocalDate()

/** 账本的唯一数据入口：Room 中的账户、分类、预算、流水和定期规则。 */
class FinanceRepository(private val db: AppDatabase) {
    // Each DAO is fetched once and shared by every method of the repository.
    private val accountDao = db.accountDao()
    private val categoryDao = db.categoryDao()
    private val budgetDao = db.budgetDao()
    private val txnDao = db.transactionDao()
    private val recurringDao = db.recurringDao()

    val categories: Flow<List<Category>> = CategoriesMappedFlow(categoryDao.observeAll())
    val budgets: Flow<List<Budget>> = BudgetsMappedFlow(budgetDao.observeAll())
    // Re-emits whenever either the account table or the transaction table emits, so balances
    // follow every transaction change.
    val accounts: Flow<List<Account>> =
        combine(accountDao.observeAll(), txnDao.observeAll()) { a, t -> accountsWithBalances(a, t) }
    val lastTxnAt: Flow<Long?> = txnDao.observeLastOccurredAt()
    // Also re-emits on category or account changes, so renamed categories and accounts appear in
    // the rule list.
    val recurringRules: Flow<List<RecurringRule>> =
        combine(recurringDao.observeAll(), categoryDao.observeAll(), accountDao.observeAll()) { r, c, a -> r.withNames(c, a) }

    /** The month's transactions, newest first. */
    fun transactionsIn(month: YearMonth): Flow<List<Txn>> {
        // The month bounds are fixed when the Flow is built; another month needs a new call.
        val (from, to) = month.millisRange()
        return combine(txnDao.observeBetween(from, to), categoryDao.observeAll(), accountDao.observeAll()) { t, c, a ->
            t.withNamesList(c, a)
        }
    }

    /** Spent per budget in the month; the total budget counts every expense. */
    fun budgetStatuses(month: YearMonth): Flow<List<BudgetStatus>> =
        combine(budgets, categories, transactionsIn(month)) { budgets, cats, txns ->
            val expenses = txns.filter { it.kind == TxnKind.EXPENSE }
            // A budget with a null categoryId is the total and sums every expense; the others sum
            // only their own category. For example, 3000 on food and 2000 on bus gives 3000 for a
            // food budget and 5000 for the total.
            budgets.map { b ->
                val spent = expenses.filter { b.categoryId == null || it.categoryId == b.categoryId }.sumOf { it.amountCents }
                // category is null for the total budget, or when no loaded category has that id.
                BudgetStatus(b, cats.firstOrNull { it.id == b.categoryId }, spent)
            }
        }

    suspend fun getTxn(id: Long): Txn? {
        val e = txnDao.getById(id) ?: return null
        // Loads all categories and accounts just to attach names to one row.
        return listOf(e).withNames(categoryDao.getAll(), accountDao.getAll()).first()
    }

    suspend fun updateTxn(id: Long, amountCents: Long, categoryId: Long, accountId: Long, note: String) {
        // An unknown id does nothing. copy keeps kind, date, tags, receipt and transfer target
        // from the stored row, and only updatedAt is refreshed.
        val e = txnDao.getById(id) ?: return
        txnDao.update(
            e.copy(
                amountCents = amountCents, categoryId = categoryId, accountId = accountId, note = note,
                updatedAt = System.currentTimeMillis(),
            )
        )
    }

    suspend fun deleteTxn(id: Long) = txnDao.deleteById(id)

    suspend fun clearTransactions() = txnDao.deleteAll()

    /** A positive amount creates or updates the budget of [categoryId] (null = total); 0 or less removes it. */
    suspend fun saveBudget(categoryId: Long?, amountCents: Long) {
        // Budgets are looked up by categoryId, and a null id means the total budget.
        val existing = budgetDao.getByCategory(categoryId)
        when {
            amountCents <= 0 -> existing?.let { budgetDao.delete(it) }
            // Keeps the existing row's id and changes only the amount.
            existing != null -> budgetDao.insert(existing.copy(amountCents = amountCents))
            else -> budgetDao.insert(BudgetEntity(categoryId = categoryId, amountCents = amountCents))
        }
    }

    /** Id 0 inserts a new category. */
    suspend fun saveCategory(c: Category) {
        // kind is stored as the enum's name string.
        val e = CategoryEntity(c.id, c.name, c.kind.name, c.colorArgb, c.emoji, c.archived, c.sortOrder)
        if (c.id == 0L) categoryDao.insert(e) else categoryDao.update(e)
    }

    /** Deletes a category nothing uses; false when transactions, budgets or rules use it. */
    suspend fun deleteCategory(id: Long): Boolean = db.withTransaction {
        // The usage check and the delete run in the same transaction, so they apply together.
        if (categoryDao.usageCount(id) > 0) return@withTransaction false
        categoryDao.deleteById(id)
        true
    }

    /** Puts the demo book back in place of everything. */
    suspend fun resetDemo() = db.withTransaction {
        // Because clearing and inserting share one transaction, a failure rolls back to the
        // previous data instead of leaving an empty book.
        clearAll()
        DemoData.insert(db, AppClock.today())
    }

    /** First start: the demo book, when the database holds no category. */
    suspend fun seedIfEmpty() {
        // Only categories are checked, so a database that has categories but no accounts is left
        // untouched.
        if (categoryDao.getAll().isEmpty()) resetDemo()
    }

    private suspend fun clearAll() {
        // Transactions, budgets and rules are deleted before the categories and accounts they
        // refer to.
        txnDao.deleteAll()
        budgetDao.deleteAll()
        recurringDao.deleteAll()
        categoryDao.deleteAll()
        accountDao.deleteAll()
    }

    suspend fun getRule(id: Long): RecurringRule? {
        val e = recurringDao.getById(id) ?: return null
        return listOf(e).withNames(categoryDao.getAll(), accountDao.getAll()).first()
    }

    /** Saves a rule (id 0 = new; an existing one keeps its generation progress), then generates what is due. */
    suspend fun saveRule(rule: RecurringRule) {
        // When a stored row exists, its generatedCount, createdAt and (if non-null)
        // lastGeneratedEpochDay win over the caller's values. Editing a rule therefore does not
        // restart its generation.
        val old = if (rule.id > 0) recurringDao.getById(rule.id) else null
        // Uses the REPLACE insert, so a row with the same id is overwritten.
        recurringDao.insert(
            RecurringRuleEntity(
                id = rule.id,
                amountCents = rule.amountCents,
                kind = rule.kind.name,
                categoryId = rule.categoryId,
                accountId = rule.accountId,
                note = rule.note,
                frequency = rule.frequency.name,
                startDateEpochDay = rule.startDate.toEpochDay(),
                endDateEpochDay = rule.endDate?.toEpochDay(),
                maxCount = rule.maxCount,
                generatedCount = old?.generatedCount ?: rule.generatedCount,
                lastGeneratedEpochDay = old?.lastGeneratedEpochDay ?: rule.lastGeneratedDate?.toEpochDay(),
                paused = rule.paused,
                createdAt = old?.createdAt ?: System.currentTimeMillis(),
            )
        )
        // Runs at once, so a rule whose start date has already passed produces its back-dated
        // transactions in this call.
        generateDueRecurring()
    }

    suspend fun deleteRule(id: Long) {
        // No rule with that id means nothing is deleted.
        recurringDao.getById(id)?.let { recurringDao.delete(it) }
    }

    /**
     * For each active rule, adds one transaction per period that has come due up to [today],
     * stopping at the end date and at maxCount, and records the progress on the rule.
     */
    suspend fun generateDueRecurring(today: LocalDate = AppClock.today()) = db.withTransaction {
        // Paused rules are excluded, and the active ones come ordered by start date.
        for (rule in recurringDao.getActive()) {
            val start = LocalDate.ofEpochDay(rule.startDateEpochDay)
            val frequency = RecurringFrequency.fromRaw(rule.frequency)
            var count = rule.generatedCount
            var last = rule.lastGeneratedEpochDay
            // count is the index of the next occurrence asked of the frequency. Without maxCount,
            // only the date checks below end the loop, which catches up on every missed period.
            while (rule.maxCount == null || count < rule.maxCount) {
                val date = frequency.occurrence(start, count.toLong())
                // The end date is inclusive: an occurrence on it is still generated, and one after
                // it stops the rule.
                if (date > today || (rule.endDateEpochDay != null && date.toEpochDay() > rule.endDateEpochDay)) break
                // Like imported rows, generated transactions are timed at local noon of their
                // date.
                val at = date.noonMillis()
                txnDao.insert(
                    TransactionEntity(
                        amountCents = rule.amountCents, kind = rule.kind, occurredAt = at,
                        categoryId = rule.categoryId, accountId = rule.accountId, note = rule.note,
                        createdAt = System.currentTimeMillis(), updatedAt = System.currentTimeMillis(),
                        recurringRuleId = rule.id,
                    )
                )
                count++
                last = date.toEpochDay()
            }
            // The rule is written back only when at least one transaction was added.
            if (count != rule.generatedCount) {
                // Copies the rule as read before the loop, so its other fields are saved
                // unchanged.
                recurringDao.update(rule.copy(generatedCount = count, lastGeneratedEpochDay = last))
            }
        }
    }

    // Returns raw entities exactly as stored, without mapping to domain models.
    suspend fun backup(): BackupFile = BackupFile(
        accounts = accountDao.getAll(),
        categories = categoryDao.getAll(),
        transactions = txnDao.getAll(),
        budgets = budgetDao.getAll(),
        rules = recurringDao.getAll(),
    )

    /** Replaces everything with the backup's contents. */
    suspend fun restore(backup: BackupFile) = db.withTransaction {
        // Accounts and categories are inserted before the rows that refer to them. Any failure
        // rolls the whole restore back to the previous data.
        clearAll()
        accountDao.insertAll(backup.accounts)
        categoryDao.insertAll(backup.categories)
        txnDao.insertAll(backup.transactions)
        budgetDao.insertAll(backup.budgets)
        recurringDao.insertAll(backup.rules)
    }

    /**
     * Adds transactions given by category and account names, creating unknown names;
     * [replace] deletes the existing transactions first.
     */
    suspend fun importTransactions(rows: List<CsvRow>, replace: Boolean) = db.withTransaction {
        // replace clears only transactions; categories, accounts, budgets and rules stay.
        if (replace) txnDao.deleteAll()
        // Categories match on the pair of kind and name, so the same name under expense and income
        // gives two categories; accounts match on name alone.
        val cats = categoryDao.getAll().associateBy { it.kind to it.name }.toMutableMap()
        val accs = accountDao.getAll().associateBy { it.name }.toMutableMap()
        val now = System.currentTimeMillis()
        for (r in rows) {
            val kind = TxnKind.fromRaw(r.type)
            val cat = cats.getOrPut(kind.name to r.category) {
                // The new color is chosen by the map's current size modulo the palette size.
                // Copying the returned insert id into the cached entity lets later rows with the
                // same name reuse it.
                val e = CategoryEntity(name = r.category, kind = kind.name, colorArgb = Palette.extras[cats.size % Palette.extras.size], emoji = "")
                e.copy(id = categoryDao.insert(e))
            }
            val acc = accs.getOrPut(r.account) {
                // Accounts created by import get type OTHER and a color from Palette.accounts,
                // chosen the same way.
                val e = AccountEntity(name = r.account, type = AccountType.OTHER.name, colorArgb = Palette.accounts[accs.size % Palette.accounts.size])
                e.copy(id = accountDao.insert(e))
            }
            // An amount Money.parseYuan cannot read is stored as 0. A date LocalDate.parse cannot
            // read throws, which rolls back the whole import.
            txnDao.insert(
                TransactionEntity(
                    amountCents = Money.parseYuan(r.amount) ?: 0, kind = kind.name, occurredAt = LocalDate.parse(r.date).noonMillis(),
                    categoryId = cat.id, accountId = acc.id, note = r.note, createdAt = now, updatedAt = now,
                )
            )
        }
    }

    companion object {
        /**
         * balance sums each transaction's signedCents, while the other three totals sum the plain
         * amounts of one kind.
         */
        fun monthSummary(txns: List<Txn>) = MonthSummary(
            expenseCents = txns.filter { it.kind == TxnKind.EXPENSE }.sumOf { it.amountCents },
            incomeCents = txns.filter { it.kind == TxnKind.INCOME }.sumOf { it.amountCents },
            balanceCents = txns.sumOf { it.signedCents },
            transferCents = txns.filter { it.kind == TxnKind.TRANSFER }.sumOf { it.amountCents },
        )

        /** Expense per category, largest first. */
        fun expenseSlices(txns: List<Txn>): List<CategorySlice> =
            txns.filter { it.kind == TxnKind.EXPENSE }.groupBy { it.categoryId }.map { (id, list) ->
                val t = list.first()
                // Name, emoji and color come from the first transaction of each category group.
                CategorySlice(id, t.categoryName, t.categoryEmoji, t.categoryColorArgb, list.sumOf { it.amountCents })
            }.sortedWith(CategorySliceAmountDescending())
    }
}
