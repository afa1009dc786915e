/*
 * Wraps a flow of budget entity lists so that each list reaches the collector already converted to
 * domain budgets.
 */
package com.dorbetia.app.data

import com.dorbetia.app.domain.Budget

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class BudgetsMappedFlow(
    private val upstream: Flow<List<BudgetEntity>>,
) : Flow<List<Budget>> {
    override suspend fun collect(collector: FlowCollector<List<Budget>>) {
        // A new mapping collector is made for each collect call.
        upstream.collect(BudgetsMappingCollector(collector))
    }
}
