/*
 * Room query interfaces for the book's tables. Most DAOs pair a Flow reader, which emits again
 * whenever its table changes, with a one-shot suspend reader for callers that only need a
 * snapshot. Inserts use REPLACE, so a row whose id already exists overwrites the stored one
 * instead of failing. The category DAO also reports how many rows in other tables still point at a
 * category, because deleteById removes the row whatever refers to it.
 */
package com.dorbetia.app.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface AccountDao {
    /**
     * Sorted by the user's sortOrder, with id breaking ties so rows with equal sortOrder keep the
     * order of their generated ids.
     */
    @Query("SELECT * FROM accounts ORDER BY sortOrder, id")
    fun observeAll(): Flow<List<AccountEntity>>

    @Query("SELECT * FROM accounts ORDER BY sortOrder, id")
    suspend fun getAll(): List<AccountEntity>

    /**
     * An entity with id 0 gets a newly generated id, which is returned; a nonzero id that exists
     * replaces that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: AccountEntity): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(entities: List<AccountEntity>): List<Long>

    @Query("DELETE FROM accounts")
    suspend fun deleteAll()
}

@Dao
interface CategoryDao {
    /**
     * kind holds the TxnKind name, so ordering by it is alphabetical: EXPENSE rows come before
     * INCOME rows.
     */
    @Query("SELECT * FROM categories ORDER BY kind, sortOrder, id")
    fun observeAll(): Flow<List<CategoryEntity>>

    @Query("SELECT * FROM categories ORDER BY kind, sortOrder, id")
    suspend fun getAll(): List<CategoryEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: CategoryEntity): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(entities: List<CategoryEntity>): List<Long>

    @Update
    suspend fun update(entity: CategoryEntity)

    /**
     * Deletes the row even while transactions, budgets or rules still refer to it; usageCount
     * below tells callers whether any do.
     */
    @Query("DELETE FROM categories WHERE id = :id")
    suspend fun deleteById(id: Long)

    @Query("DELETE FROM categories")
    suspend fun deleteAll()

    /** Transactions, budgets and recurring rules that point at the category. */
    @Query(
        "SELECT (SELECT COUNT(*) FROM transactions WHERE categoryId = :id) + " +
            "(SELECT COUNT(*) FROM budgets WHERE categoryId = :id) + " +
            "(SELECT COUNT(*) FROM recurring_rules WHERE categoryId = :id)"
    )
    /**
     * Adds three scalar subqueries, so the result is 0 only when no transaction, budget or rule
     * uses the id; e.g. 2 transactions and 1 budget give 3.
     */
    suspend fun usageCount(id: Long): Int
}

@Dao
interface BudgetDao {
    /**
     * The expression is 0 for the total budget (null categoryId) and 1 for category budgets, so
     * the total row always sorts first.
     */
    @Query("SELECT * FROM budgets ORDER BY categoryId IS NOT NULL, id")
    fun observeAll(): Flow<List<BudgetEntity>>

    @Query("SELECT * FROM budgets")
    suspend fun getAll(): List<BudgetEntity>

    /**
     * IS rather than =, so passing null matches the total-budget row; with =, a null argument
     * would match no row. Without ORDER BY, LIMIT 1 returns whichever matching row SQLite reads
     * first.
     */
    @Query("SELECT * FROM budgets WHERE categoryId IS :categoryId LIMIT 1")
    suspend fun getByCategory(categoryId: Long?): BudgetEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: BudgetEntity): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(entities: List<BudgetEntity>): List<Long>

    /**
     * Room matches the row to delete by its primary key.
     */
    @Delete
    suspend fun delete(entity: BudgetEntity)

    @Query("DELETE FROM budgets")
    suspend fun deleteAll()
}

@Dao
interface TransactionDao {
    /**
     * Newest first; among transactions with the same occurredAt, the higher id comes first.
     */
    @Query("SELECT * FROM transactions ORDER BY occurredAt DESC, id DESC")
    fun observeAll(): Flow<List<TransactionEntity>>

    /** [from, to) in epoch millis. */
    @Query("SELECT * FROM transactions WHERE occurredAt >= :from AND occurredAt < :to ORDER BY occurredAt DESC, id DESC")
    fun observeBetween(from: Long, to: Long): Flow<List<TransactionEntity>>

    @Query("SELECT * FROM transactions ORDER BY occurredAt DESC, id DESC")
    suspend fun getAll(): List<TransactionEntity>

    /** When the newest transaction happened; null when there is none. */
    @Query("SELECT MAX(occurredAt) FROM transactions")
    fun observeLastOccurredAt(): Flow<Long?>

    /**
     * Null when no row has this id.
     */
    @Query("SELECT * FROM transactions WHERE id = :id")
    suspend fun getById(id: Long): TransactionEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: TransactionEntity): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(entities: List<TransactionEntity>): List<Long>

    @Update
    suspend fun update(entity: TransactionEntity)

    @Query("DELETE FROM transactions WHERE id = :id")
    suspend fun deleteById(id: Long)

    @Query("DELETE FROM transactions")
    suspend fun deleteAll()
}
