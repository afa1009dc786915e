package com.dorbetia.app

import android.app.Application
import com.dorbetia.app.data.AppDatabase
import com.dorbetia.app.data.FinanceRepository
import com.dorbetia.app.data.SettingsStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/** Creates the database, repository and settings once; the screens get it through LocalApp. */
class DorbeTiaApp : Application() {
    private val appScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    lateinit var db: AppDatabase
        private set
    lateinit var repository: FinanceRepository
        private set
    lateinit var settings: SettingsStore
        private set

    /** The start work: the demo book on first start, then the recurring transactions that are due. */
    lateinit var startup: Job
        private set

    override fun onCreate() {
        super.onCreate()
        db = AppDatabase.create(this)
        repository = FinanceRepository(db)
        settings = SettingsStore(this)
        startup = appScope.launch {
            repository.seedIfEmpty()
            repository.generateDueRecurring()
        }
    }
}
