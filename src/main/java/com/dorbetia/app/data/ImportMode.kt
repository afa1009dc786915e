package com.dorbetia.app.data

/** 导入模式 */
enum class ImportMode {
    SKIP_DUPLICATES,   // 跳过重复
    IMPORT_ALL,        // 全部导入（允许重复）
    /**
     * Only this mode drops the existing records; the other two keep them.
     */
    REPLACE_ALL        // 覆盖现有
}
