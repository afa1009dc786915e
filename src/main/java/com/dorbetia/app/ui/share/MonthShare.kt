/*
 * Draws the month report onto a Canvas and shares it either as a PNG image or as a one-page PDF.
 * Both public methods call the same draw routine on a 595 by 842 surface. Each writes the result
 * to a fixed file name in the cache's share folder, then opens the system share chooser through
 * FileProvider with read permission granted on the URI. A new share of the same type overwrites
 * the previous file. Drawing, compression and file writes all run on the caller's thread.
 */
package com.dorbetia.app.ui.share

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import androidx.core.content.FileProvider
import com.dorbetia.app.R
import com.dorbetia.app.data.MonthSummary
import com.dorbetia.app.domain.CategorySlice
import com.dorbetia.app.ui.i18n.AppFormatters
import com.dorbetia.app.ui.i18n.builtInText
import java.io.File

/** 分享本月报告：收支汇总与支出前几名分类，生成 PNG 或 PDF 后经 FileProvider 发送。 */
object MonthShare {
    /**
     * The same pair serves as pixel size for the PNG and as page size for the PDF.
     */
    private const val WIDTH = 595
    private const val HEIGHT = 842

    fun shareImage(context: Context, summary: MonthSummary, slices: List<CategorySlice>) {
        val bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888)
        draw(context, Canvas(bitmap), summary, slices)
        val file = reportFile(context, "png")
        // The quality argument does not matter for PNG, which is lossless.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        send(context, file, "image/png", R.string.share_month_image_chooser)
    }

    fun sharePdf(context: Context, summary: MonthSummary, slices: List<CategorySlice>) {
        val doc = PdfDocument()
        val page = doc.startPage(PdfDocument.PageInfo.Builder(WIDTH, HEIGHT, 1).create())
        draw(context, page.canvas, summary, slices)
        // finishPage has to run before writeTo, or the page is not part of the written document.
        doc.finishPage(page)
        val file = reportFile(context, "pdf")
        file.outputStream().use { doc.writeTo(it) }
        doc.close()
        send(context, file, "application/pdf", R.string.share_export_pdf_chooser)
    }

    private fun draw(context: Context, canvas: Canvas, summary: MonthSummary, slices: List<CategorySlice>) {
        canvas.drawColor(Color.WHITE)
        val title = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 28f; isFakeBoldText = true }
        val text = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 18f; color = Color.DKGRAY }
        var y = 60f
        // line draws at the left margin and moves the shared y cursor down by gap. The baselines
        // are therefore: title 60, expense 100, income 130, balance 160, and section heading 210.
        // The first slice, or the no-expense text, sits at 250.
        fun line(s: String, paint: Paint = text, gap: Float = 30f) {
            canvas.drawText(s, 40f, y, paint)
            y += gap
        }
        line(context.getString(R.string.share_report_title), title, 40f)
        line(context.getString(R.string.month_expense) + "  " + AppFormatters.formatYuan(summary.expenseCents))
        line(context.getString(R.string.month_income) + "  " + AppFormatters.formatYuan(summary.incomeCents))
        line(context.getString(R.string.balance) + "  " + AppFormatters.formatYuan(summary.balanceCents), gap = 50f)
        line(context.getString(R.string.share_expense_top), title, 40f)
        if (slices.isEmpty()) line(context.getString(R.string.share_no_expense))
        val bar = Paint(Paint.ANTI_ALIAS_FLAG)
        // Bars are scaled against the first slice, so slices are expected largest first.
        // coerceAtLeast(1) avoids dividing by zero when the top amount is 0, and an empty list
        // also gives 1.
        val max = slices.firstOrNull()?.amountCents?.coerceAtLeast(1) ?: 1
        // Only the first five slices are drawn. Each row moves down by 30.
        for (s in slices.take(5)) {
            bar.color = s.colorArgb
            // Bar width is 200 times amount divided by max. For example, with max 80000 and a
            // slice of 20000 the bar spans x 40 to 90. Vertically it runs from 14 above the
            // baseline to 4 below it.
            canvas.drawRect(40f, y - 14f, 40f + 200f * s.amountCents / max, y + 4f, bar)
            canvas.drawText(
                "${s.emoji} ${context.builtInText(s.name, "cat_")}  ${AppFormatters.formatYuan(s.amountCents)}",
                260f, y, text,
            )
            y += 30f
        }
    }

    private fun reportFile(context: Context, ext: String): File {
        // mkdirs only creates the folder when it is missing. The name comes from a string
        // resource, so it follows the app language.
        val dir = File(context.cacheDir, "share").apply { mkdirs() }
        return File(dir, context.getString(R.string.share_report_filename) + "." + ext)
    }

    private fun send(context: Context, file: File, mime: String, chooserTitle: Int) {
        // The authority must match the provider declared in the manifest. getUriForFile throws
        // IllegalArgumentException for a file outside the provider's configured paths.
        val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        val send = Intent(Intent.ACTION_SEND)
            .setType(mime)
            .putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // The chooser lets the user pick the target app. Its title comes from the given string
        // resource.
        context.startActivity(Intent.createChooser(send, context.getString(chooserTitle)))
    }
}
