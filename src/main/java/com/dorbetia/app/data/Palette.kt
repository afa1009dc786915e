/*
 * Holds fixed color lists for expense categories, income categories, accounts and extras. The hex
 * literals are Long values, and toInt() keeps the same 32-bit ARGB pattern.
 */
package com.dorbetia.app.data

/** 分类/账户的预设配色。 */
object Palette {
    val expense: List<Int> = listOf(
        0xFFE07A5F, 0xFF3D5A80, 0xFFE9C46A, 0xFF2A9D8F, 0xFF8D6A9F,
        0xFFF4A261, 0xFFE76F51, 0xFF457B9D, 0xFF5C9EAD, 0xFFC9A27A,
        0xFF81B29A, 0xFF6D6875
    ).map { it.toInt() }

    val income: List<Int> = listOf(
        0xFF2D6A4F, 0xFF40916C, 0xFF1D3557, 0xFF52796F, 0xFFC1121F, 0xFF6D6875
    ).map { it.toInt() }

    val accounts: List<Int> = listOf(
        0xFF6B705C, 0xFF1D3557, 0xFF9B2226, 0xFF1677FF, 0xFF07C160
    ).map { it.toInt() }

    /**
     * Import indexes this list modulo its size, so any number of new categories wraps around.
     */
    val extras: List<Int> = listOf(
        0xFF264653, 0xFF2A9D8F, 0xFFE9C46A, 0xFFF4A261, 0xFFE76F51, 0xFF606C38,
        0xFF283618, 0xFFBC6C25, 0xFF0077B6, 0xFF7209B7, 0xFFB5179E, 0xFF80B918,
        0xFFD62828, 0xFF023E8A, 0xFF588157, 0xFFCA6702
    ).map { it.toInt() }
}
