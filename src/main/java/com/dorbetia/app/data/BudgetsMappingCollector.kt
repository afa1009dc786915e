/*
 * Converts each received entity list to domain budgets and passes it downstream, suspending until
 * the downstream emit returns.
 */
package com.dorbetia.app.data

import com.dorbetia.app.domain.Budget

import kotlinx.coroutines.flow.FlowCollector

internal class BudgetsMappingCollector(
    private val downstream: FlowCollector<List<Budget>>,
) : FlowCollector<List<BudgetEntity>> {
    override suspend fun emit(value: List<BudgetEntity>) {
        downstream.emit(value.map(BudgetEntity::toDomain))
    }
}
