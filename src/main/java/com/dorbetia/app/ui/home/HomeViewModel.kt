package com.dorbetia.app.ui.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.dorbetia.app.DorbeTiaApp
import com.dorbetia.app.data.AppSettings
import com.dorbetia.app.data.BudgetStatus
import com.dorbetia.app.data.FinanceRepository
import com.dorbetia.app.data.MonthSummary
import com.dorbetia.app.domain.CategorySlice
import com.dorbetia.app.domain.Txn
import com.dorbetia.app.domain.TxnKind
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.stateIn
import java.time.YearMonth

data class HomeUi(
    val month: YearMonth = YearMonth.now(),
    val summary: MonthSummary = MonthSummary(),
    /** The previous month's totals, for the change against last month. */
    val prev: MonthSummary = MonthSummary(),
    val slices: List<CategorySlice> = emptyList(),
    val budgetStatuses: List<BudgetStatus> = emptyList(),
    /** The month's expenses at or above the large-expense threshold. */
    val largeTxns: List<Txn> = emptyList(),
    /** When the newest transaction happened, epoch millis; null when there is none. */
    val lastTxnAt: Long? = null,
    val settings: AppSettings = AppSettings(),
    val txns: List<Txn> = emptyList(),
)

@OptIn(ExperimentalCoroutinesApi::class)
class HomeViewModel(private val app: DorbeTiaApp) : ViewModel() {
    private val repo = app.repository
    val month = MutableStateFlow(YearMonth.now())
    val dismissed = MutableStateFlow<Set<String>>(emptySet())

    val ui: StateFlow<HomeUi> = month.flatMapLatest { m ->
        combine(
            repo.transactionsIn(m),
            repo.transactionsIn(m.minusMonths(1)),
            repo.budgetStatuses(m),
            repo.lastTxnAt,
            app.settings.settings,
        ) { txns, prev, statuses, lastTxnAt, settings ->
            HomeUi(
                month = m,
                summary = FinanceRepository.monthSummary(txns),
                prev = FinanceRepository.monthSummary(prev),
                slices = FinanceRepository.expenseSlices(txns),
                budgetStatuses = statuses,
                largeTxns = txns.filter { it.kind == TxnKind.EXPENSE && it.amountCents >= settings.largeTxnThresholdCents },
                lastTxnAt = lastTxnAt,
                settings = settings,
                txns = txns,
            )
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, HomeUi())

    fun dismiss(key: String) {
        dismissed.value = dismissed.value + key
    }

    /** Snoozes the no-entry reminder for today. */
    fun dismissNudge() {
        app.settings.update { it.copy(nudgeDismissedAt = System.currentTimeMillis()) }
    }

    companion object {
        fun factory(app: DorbeTiaApp): ViewModelProvider.Factory = viewModelFactory { initializer { HomeViewModel(app) } }
    }
}
