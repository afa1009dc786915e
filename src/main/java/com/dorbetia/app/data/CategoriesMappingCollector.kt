package com.dorbetia.app.data

import com.dorbetia.app.domain.Category

import kotlinx.coroutines.flow.FlowCollector

/** 等同于 upstream.map { it.map(toDomain) } */
internal class CategoriesMappingCollector(
    private val downstream: FlowCollector<List<Category>>,
) : FlowCollector<List<CategoryEntity>> {
    override suspend fun emit(value: List<CategoryEntity>) {
        // Suspends until downstream has handled the list, so upstream waits on each emission.
        downstream.emit(value.map(CategoryEntity::toDomain))
    }
}
