/*
 * Room DAO for the recurring_rules table. observeAll streams rules with paused ones first and
 * newest next. getActive returns only unpaused rules, ordered by start date, for generation. Both
 * insert methods use REPLACE, so saving with an existing id overwrites that row.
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
interface RecurringDao {
    @Query("SELECT * FROM recurring_rules ORDER BY paused DESC, createdAt DESC")
    fun observeAll(): Flow<List<RecurringRuleEntity>>

    /**
     * paused is stored as an integer, so paused = 0 selects the active rules.
     */
    @Query("SELECT * FROM recurring_rules WHERE paused = 0 ORDER BY startDateEpochDay ASC")
    suspend fun getActive(): List<RecurringRuleEntity>

    @Query("SELECT * FROM recurring_rules WHERE id = :id")
    suspend fun getById(id: Long): RecurringRuleEntity?

    @Query("SELECT * FROM recurring_rules ORDER BY createdAt DESC")
    suspend fun getAll(): List<RecurringRuleEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: RecurringRuleEntity): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(entities: List<RecurringRuleEntity>): List<Long>

    @Update
    suspend fun update(entity: RecurringRuleEntity)

    @Delete
    suspend fun delete(entity: RecurringRuleEntity)

    @Query("DELETE FROM recurring_rules")
    suspend fun deleteAll()
}
