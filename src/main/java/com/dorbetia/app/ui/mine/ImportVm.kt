package com.dorbetia.app.ui.mine

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.dorbetia.app.DorbeTiaApp
import com.dorbetia.app.R
import com.dorbetia.app.data.AccountEntity
import com.dorbetia.app.data.BackupFile
import com.dorbetia.app.data.BudgetEntity
import com.dorbetia.app.data.CategoryEntity
import com.dorbetia.app.data.CsvRow
import com.dorbetia.app.data.ImportMode
import com.dorbetia.app.data.ImportPreview
import com.dorbetia.app.data.RecurringRuleEntity
import com.dorbetia.app.data.TransactionEntity
import com.dorbetia.app.data.toLocalDate
import com.dorbetia.app.domain.Money
import com.dorbetia.app.domain.TxnKind
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import java.lang.reflect.Modifier
import java.time.LocalDate
import java.util.Locale

/** 导入导出：CSV 流水与 JSON 全量备份。 */
class ImportVm(app: DorbeTiaApp) : ViewModel() {
    private val repo = app.repository
    val preview = MutableStateFlow<ImportPreview?>(null)

    /** The last outcome: a string resource and its count arguments. */
    val result = MutableStateFlow<Pair<Int, List<Int>>?>(null)

    /** All transactions, a header line then one line per transaction. */
    suspend fun csv(): String {
        val lines = rowsOf(repo.backup()).map { r ->
            listOf(r.date, r.type, r.amount, r.category, r.account, r.note).joinToString(",") { csvField(it) }
        }
        return (listOf(HEADER) + lines).joinToString("\n", postfix = "\n")
    }

    suspend fun json(): String {
        val b = repo.backup()
        return JSONObject()
            .put("accounts", b.accounts.toJson())
            .put("categories", b.categories.toJson())
            .put("transactions", b.transactions.toJson())
            .put("budgets", b.budgets.toJson())
            .put("rules", b.rules.toJson())
            .toString(2)
    }

    /** A JSON backup or CSV rows; lines that cannot be read become warnings. */
    suspend fun parse(name: String, text: String) {
        result.value = null
        val trimmed = text.trim()
        val existing = rowsOf(repo.backup()).map { it.dedupKey() }.toSet()
        val p = runCatching {
            if (trimmed.startsWith("{")) {
                val o = JSONObject(trimmed)
                val backup = BackupFile(
                    accounts = o.getJSONArray("accounts").toEntities(AccountEntity::class.java),
                    categories = o.getJSONArray("categories").toEntities(CategoryEntity::class.java),
                    transactions = o.getJSONArray("transactions").toEntities(TransactionEntity::class.java),
                    budgets = o.getJSONArray("budgets").toEntities(BudgetEntity::class.java),
                    rules = o.optJSONArray("rules")?.toEntities(RecurringRuleEntity::class.java).orEmpty(),
                )
                val rows = rowsOf(backup)
                ImportPreview(name, "JSON", rows, backup, rows.count { it.dedupKey() !in existing }, rows.count { it.dedupKey() in existing })
            } else {
                val warnings = mutableListOf<String>()
                val rows = mutableListOf<CsvRow>()
                val records = splitCsv(trimmed)
                require(records.firstOrNull()?.joinToString(",")?.lowercase(Locale.ROOT) == HEADER)
                records.drop(1).forEachIndexed { i, f ->
                    val row = f.takeIf { it.size == 6 }?.let { CsvRow(it[0], it[1], it[2], it[3], it[4], it[5]) }
                    if (row != null && row.isReadable()) rows += row else warnings += "#${i + 2}: ${f.joinToString(",")}"
                }
                ImportPreview(name, "CSV", rows, null, rows.count { it.dedupKey() !in existing }, rows.count { it.dedupKey() in existing }, warnings)
            }
        }.getOrNull()
        preview.value = p
        if (p == null) result.value = R.string.parse_failed to emptyList()
    }

    /** SKIP_DUPLICATES adds the new rows, IMPORT_ALL all rows, REPLACE_ALL replaces (a backup replaces everything). */
    fun apply(mode: ImportMode, onDone: () -> Unit) {
        val p = preview.value ?: return
        viewModelScope.launch {
            runCatching {
                val existing = rowsOf(repo.backup()).map { it.dedupKey() }.toSet()
                val rows = if (mode == ImportMode.SKIP_DUPLICATES) p.csvRows.filter { it.dedupKey() !in existing } else p.csvRows
                if (mode == ImportMode.REPLACE_ALL && p.backup != null) repo.restore(p.backup)
                else repo.importTransactions(rows, replace = mode == ImportMode.REPLACE_ALL)
                rows.size to p.csvRows.size - rows.size
            }.onSuccess { (added, skipped) ->
                result.value = R.string.import_done to listOf(added, skipped)
            }.onFailure {
                result.value = R.string.import_failed to emptyList()
            }
            preview.value = null
            onDone()
        }
    }

    companion object {
        private const val HEADER = "date,type,amount,category,account,note"

        fun factory(app: DorbeTiaApp): ViewModelProvider.Factory = viewModelFactory { initializer { ImportVm(app) } }

        private fun rowsOf(b: BackupFile): List<CsvRow> {
            val cats = b.categories.associateBy { it.id }
            val accs = b.accounts.associateBy { it.id }
            return b.transactions.map { t ->
                CsvRow(
                    t.occurredAt.toLocalDate().toString(), t.kind, Money.formatPlain(t.amountCents, Locale.ROOT),
                    cats[t.categoryId]?.name.orEmpty(), accs[t.accountId]?.name.orEmpty(), t.note,
                )
            }
        }

        private fun CsvRow.isReadable() =
            runCatching { LocalDate.parse(date) }.isSuccess &&
                TxnKind.entries.any { it.name == type } &&
                (Money.parseYuan(amount) ?: 0) > 0

        /** Date, type, amount, category and note: what makes a row a duplicate. */
        private fun CsvRow.dedupKey() = listOf(date, type, Money.parseYuan(amount).toString(), category, note)

        private fun csvField(s: String) =
            if (s.any { it == ',' || it == '"' || it == '\n' || it == '\r' }) "\"" + s.replace("\"", "\"\"") + "\"" else s

        /** Records of fields; quoted fields may hold commas, doubled quotes and line breaks. */
        private fun splitCsv(text: String): List<List<String>> {
            val records = mutableListOf<List<String>>()
            var fields = mutableListOf<String>()
            val field = StringBuilder()
            var quoted = false
            var i = 0
            while (i < text.length) {
                val c = text[i]
                when {
                    quoted && c == '"' && text.getOrNull(i + 1) == '"' -> { field.append('"'); i++ }
                    c == '"' -> quoted = !quoted
                    !quoted && c == ',' -> { fields += field.toString(); field.clear() }
                    !quoted && (c == '\n' || c == '\r') -> {
                        if (c == '\r' && text.getOrNull(i + 1) == '\n') i++
                        fields += field.toString(); field.clear()
                        records += fields; fields = mutableListOf()
                    }
                    else -> field.append(c)
                }
                i++
            }
            fields += field.toString()
            records += fields
            return records.filter { it.any { f -> f.isNotBlank() } }
        }

        /** Entities are flat data classes: each field becomes a JSON member of the same name. */
        private fun List<Any>.toJson() = JSONArray(map { e ->
            JSONObject().apply {
                for (f in e.javaClass.declaredFields.filterNot { Modifier.isStatic(it.modifiers) }) {
                    f.isAccessible = true
                    put(f.name, f.get(e) ?: JSONObject.NULL)
                }
            }
        })

        private fun <T> JSONArray.toEntities(type: Class<T>): List<T> {
            val fields = type.declaredFields.filterNot { Modifier.isStatic(it.modifiers) }
            val ctor = type.declaredConstructors.first { it.parameterTypes.contentEquals(fields.map { it.type }.toTypedArray()) }
            return (0 until length()).map { i ->
                val o = getJSONObject(i)
                val args = fields.map { f ->
                    if (o.isNull(f.name)) null else when (f.type) {
                        Long::class.java, java.lang.Long::class.java -> o.getLong(f.name)
                        Int::class.java, java.lang.Integer::class.java -> o.getInt(f.name)
                        Boolean::class.java -> o.getBoolean(f.name)
                        else -> o.getString(f.name)
                    }
                }
                @Suppress("UNCHECKED_CAST")
                ctor.newInstance(*args.toTypedArray()) as T
            }
        }
    }
}
