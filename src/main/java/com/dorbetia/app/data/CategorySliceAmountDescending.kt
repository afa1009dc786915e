/*
 * Compares category slices by amountCents only, and equal amounts compare as 0.
 */
package com.dorbetia.app.data

import com.dorbetia.app.domain.CategorySlice

import kotlin.comparisons.compareValues

/** 按金额从高到低排序 */
internal class CategorySliceAmountDescending : Comparator<CategorySlice> {
    /**
     * The swapped arguments reverse the natural order: with a at 500 and b at 200 the result is
     * negative, so 500 sorts first.
     */
    override fun compare(a: CategorySlice, b: CategorySlice): Int =
        compareValues(b.amountCents, a.amountCents)
}
