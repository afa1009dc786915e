/*
 * Wraps a flow of category entity lists, and each collect call sets up its own
 * CategoriesMappingCollector to convert every emission.
 */
package com.dorbetia.app.data

import com.dorbetia.app.domain.Category

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class CategoriesMappedFlow(
    private val upstream: Flow<List<CategoryEntity>>,
) : Flow<List<Category>> {
    override suspend fun collect(collector: FlowCollector<List<Category>>) {
        upstream.collect(CategoriesMappingCollector(collector))
    }
}
