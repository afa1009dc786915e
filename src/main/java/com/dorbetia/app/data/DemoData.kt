/*
 * Writes a sample book into the database: twelve expense and five income categories, four accounts
 * that start with 1,000 yuan each, sixteen transactions over this month and last month, a
 * 5,000-yuan total budget and a monthly rent rule. insert first creates the categories and
 * accounts and keeps the ids Room returns in two maps. It then uses those maps to link every
 * transaction, the budget and the rule, so categories and accounts must be written before anything
 * that refers to them.
 */
package com.dorbetia.app.data

import com.dorbetia.app.domain.AccountType
import com.dorbetia.app.domain.RecurringFrequency
import com.dorbetia.app.domain.TxnKind
import java.time.LocalDate

/**
 * 示例账本：名称和备注存为字符串资源名（cat_* / demo_note_*），界面按语言显示。
 * Dates are this and last month's; none lies after [today].
 */
object DemoData {
    /**
     * Each pair is a category key and its emoji. The list index becomes sortOrder and picks the
     * colour from Palette.expense; the index wraps with %, so a shorter palette repeats its
     * colours.
     */
    private val expenseCats = listOf(
        "cat_dining" to "🍜", "cat_transport" to "🚇", "cat_shopping" to "🛍️", "cat_housing" to "🏠",
        "cat_daily" to "🧴", "cat_entertainment" to "🎬", "cat_medical" to "💊", "cat_education" to "📚",
        "cat_communication" to "📱", "cat_pets" to "🐱", "cat_gifts" to "🎁", "cat_other" to "📦",
    )
    private val incomeCats = listOf(
        "cat_salary" to "💰", "cat_bonus" to "🏆", "cat_side_job" to "💼", "cat_investment" to "📈",
        "cat_red_packet" to "🧧",
    )
    /**
     * The index in this list gives each account its sortOrder and its Palette.accounts colour.
     * That palette is indexed without wrapping, so it must hold at least four colours.
     */
    private val accounts = listOf(AccountType.CASH, AccountType.BANK, AccountType.ALIPAY, AccountType.WECHAT)

    /**
     * One sample transaction. monthsAgo counts back from the current month (0 = this month), yuan
     * is in whole yuan, and to is set only for the transfer.
     */
    private class Entry(val monthsAgo: Long, val day: Int, val kind: TxnKind, val cat: String, val yuan: Long, val note: String, val account: AccountType, val to: AccountType? = null)

    private val entries = listOf(
        Entry(0, 1, TxnKind.INCOME, "cat_salary", 12_000, "demo_note_monthly_salary", AccountType.BANK),
        Entry(0, 1, TxnKind.EXPENSE, "cat_housing", 3_500, "demo_note_rent_this_month", AccountType.BANK),
        Entry(0, 2, TxnKind.EXPENSE, "cat_dining", 35, "demo_note_lunch", AccountType.WECHAT),
        Entry(0, 3, TxnKind.EXPENSE, "cat_transport", 6, "demo_note_subway", AccountType.ALIPAY),
        Entry(0, 4, TxnKind.EXPENSE, "cat_dining", 28, "demo_note_coffee", AccountType.WECHAT),
        Entry(0, 5, TxnKind.EXPENSE, "cat_daily", 86, "demo_note_grocery_snacks", AccountType.ALIPAY),
        Entry(0, 6, TxnKind.EXPENSE, "cat_communication", 99, "demo_note_phone_bill", AccountType.BANK),
        Entry(0, 7, TxnKind.TRANSFER, "", 500, "demo_note_to_alipay", AccountType.BANK, AccountType.ALIPAY),
        Entry(1, 1, TxnKind.INCOME, "cat_salary", 12_000, "demo_note_monthly_salary", AccountType.BANK),
        Entry(1, 1, TxnKind.EXPENSE, "cat_housing", 3_500, "demo_note_rent", AccountType.BANK),
        Entry(1, 8, TxnKind.EXPENSE, "cat_dining", 156, "demo_note_dinner", AccountType.WECHAT),
        Entry(1, 12, TxnKind.EXPENSE, "cat_transport", 42, "demo_note_taxi", AccountType.ALIPAY),
        Entry(1, 15, TxnKind.EXPENSE, "cat_shopping", 399, "demo_note_clothes", AccountType.ALIPAY),
        Entry(1, 20, TxnKind.EXPENSE, "cat_housing", 230, "demo_note_utilities", AccountType.BANK),
        Entry(1, 22, TxnKind.INCOME, "cat_red_packet", 200, "demo_note_red_packet", AccountType.WECHAT),
        Entry(1, 25, TxnKind.EXPENSE, "cat_education", 68, "demo_note_books", AccountType.ALIPAY),
    )

    suspend fun insert(db: AppDatabase, today: LocalDate) {
        val catIds = HashMap<String, Long>()
        expenseCats.forEachIndexed { i, (name, emoji) ->
            catIds[name] = db.categoryDao().insert(
                CategoryEntity(name = name, kind = TxnKind.EXPENSE.name, colorArgb = Palette.expense[i % Palette.expense.size], emoji = emoji, sortOrder = i)
            )
        }
        incomeCats.forEachIndexed { i, (name, emoji) ->
            catIds[name] = db.categoryDao().insert(
                CategoryEntity(name = name, kind = TxnKind.INCOME.name, colorArgb = Palette.income[i % Palette.income.size], emoji = emoji, sortOrder = i)
            )
        }
        // Account names are "account_type_" plus the lower-cased type, e.g. BANK gives
        // "account_type_bank". The resulting map sends each AccountType to its new id.
        val accIds = accounts.mapIndexed { i, type ->
            type to db.accountDao().insert(
                AccountEntity(name = "account_type_" + type.name.lowercase(), type = type.name, colorArgb = Palette.accounts[i], initialBalanceCents = 100_000, sortOrder = i)
            )
        }.toMap()
        // One timestamp serves as createdAt and updatedAt of every seeded row.
        val now = System.currentTimeMillis()
        // The month is taken from the 1st before subtracting, so a day such as 25 is always valid
        // in last month. For this month, days beyond today are clamped: if today is the 3rd, the
        // entries for days 4 to 7 all land on the 3rd.
        db.transactionDao().insertAll(entries.map { e ->
            val month = today.withDayOfMonth(1).minusMonths(e.monthsAgo)
            // This month's entries never lie after today.
            val day = if (e.monthsAgo == 0L) minOf(e.day, today.dayOfMonth) else e.day
            // amountCents is yuan × 100, e.g. 35 gives 3,500. The transfer's empty category key is
            // not in catIds, so its categoryId becomes 0. Every account type used by the entries
            // is in accIds, so getValue finds it.
            TransactionEntity(
                amountCents = e.yuan * 100, kind = e.kind.name, occurredAt = month.withDayOfMonth(day).noonMillis(),
                categoryId = catIds[e.cat] ?: 0, accountId = accIds.getValue(e.account), note = e.note,
                createdAt = now, updatedAt = now, transferToAccountId = e.to?.let { accIds.getValue(it) },
            )
        })
        // A null categoryId makes this the monthly total budget of 500,000 cents, which is 5,000
        // yuan.
        db.budgetDao().insert(BudgetEntity(categoryId = null, amountCents = 5_000_00))
        // A 3,500-yuan rent rule that starts on the 1st of next month, after this month's rent
        // entry that is already among the samples.
        db.recurringDao().insert(
            RecurringRuleEntity(
                amountCents = 3_500_00, kind = TxnKind.EXPENSE.name, categoryId = catIds.getValue("cat_housing"),
                accountId = accIds.getValue(AccountType.BANK), note = "demo_note_rent", frequency = RecurringFrequency.MONTHLY.name,
                startDateEpochDay = today.withDayOfMonth(1).plusMonths(1).toEpochDay(), createdAt = now,
            )
        )
    }
}
