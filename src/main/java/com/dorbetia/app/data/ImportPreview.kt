package com.dorbetia.app.data

/** 导入预览 */
data class ImportPreview(
    val sourceName: String,
    val format: String,
    val csvRows: List<CsvRow> = emptyList(),
    val backup: BackupFile? = null,
    val newCount: Int,                      // 将新增的条目数
    val duplicateCount: Int,                // 重复的条目数
    val warnings: List<String> = emptyList()
)
