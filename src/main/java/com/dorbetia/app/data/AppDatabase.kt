/*
 * Room database over the accounts, categories, budgets, transactions and recurring-rule tables,
 * with one DAO accessor per table. create opens the on-disk file "dorbetia.db", and the
 * application object calls it once in its onCreate.
 */
package com.dorbetia.app.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
    entities = [
        AccountEntity::class, CategoryEntity::class, BudgetEntity::class,
        TransactionEntity::class, RecurringRuleEntity::class,
    ],
    version = 1,
    exportSchema = false,
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun accountDao(): AccountDao
    abstract fun categoryDao(): CategoryDao
    abstract fun budgetDao(): BudgetDao
    abstract fun transactionDao(): TransactionDao
    abstract fun recurringDao(): RecurringDao

    companion object {
        fun create(context: Context): AppDatabase =
            Room.databaseBuilder(context, AppDatabase::class.java, "dorbetia.db").build()
    }
}
