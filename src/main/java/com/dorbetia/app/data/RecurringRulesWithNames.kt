package com.dorbetia.app.data

import com.dorbetia.app.domain.RecurringRule

/**
 * 把规则引用的分类和账户 entity join 到定期规则 entity 上。
 *
 * 找不到对应 id 时传入 null。
 */
internal fun List<RecurringRuleEntity>.withNames(
    categories: List<CategoryEntity>,
    accounts: List<AccountEntity>,
): List<RecurringRule> {
    val catsById = categories.associateBy { it.id }
    val accsById = accounts.associateBy { it.id }
    // A rule whose category or account id has no match is still kept and receives null.
    return map { rule ->
        rule.toDomain(catsById[rule.categoryId], accsById[rule.accountId])
    }
}
