/*
 * Exposes one month's transactions plus the category and account lists for the transaction
 * screens, and passes loads, edits and deletes to the app's repository. Setting month swaps the
 * transaction query. Every list starts collecting as soon as the view model is built and holds an
 * empty list until the repository first emits.
 */
package com.dorbetia.app.ui.txn

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.dorbetia.app.DorbeTiaApp
import com.dorbetia.app.domain.Account
import com.dorbetia.app.domain.Category
import com.dorbetia.app.domain.Txn
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import java.time.YearMonth

@OptIn(ExperimentalCoroutinesApi::class)
class TxnViewModel(app: DorbeTiaApp) : ViewModel() {
    private val repo = app.repository
    val month = MutableStateFlow(YearMonth.now())
    /**
     * flatMapLatest cancels the previous month's query as soon as month changes, so a late result
     * from the old month cannot replace the new one.
     */
    val txns: StateFlow<List<Txn>> = month.flatMapLatest { repo.transactionsIn(it) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val categories: StateFlow<List<Category>> = repo.categories.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val accounts: StateFlow<List<Account>> = repo.accounts.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    suspend fun load(id: Long): Txn? = repo.getTxn(id)

    /**
     * onDone runs only after updateTxn returns; if the update throws, the callback is skipped.
     */
    fun save(id: Long, amountCents: Long, categoryId: Long, accountId: Long, note: String, onDone: () -> Unit) {
        viewModelScope.launch {
            repo.updateTxn(id, amountCents, categoryId, accountId, note)
            onDone()
        }
    }

    /**
     * Like save, the callback waits for the repository call to finish.
     */
    fun delete(id: Long, onDone: () -> Unit) {
        viewModelScope.launch {
            repo.deleteTxn(id)
            onDone()
        }
    }

    companion object {
        /**
         * Lets ViewModelProvider construct this class, which needs the application passed in.
         */
        fun factory(app: DorbeTiaApp): ViewModelProvider.Factory = viewModelFactory { initializer { TxnViewModel(app) } }
    }
}
