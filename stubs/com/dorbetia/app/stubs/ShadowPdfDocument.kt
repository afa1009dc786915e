// Stand-in for the host, used only under tests: Robolectric 4.18.1 has no implementation of
// android.graphics.pdf.PdfDocument ("document is closed!"). Each page is drawn on a Bitmap-backed
// Canvas (needs @GraphicsMode(NATIVE)) and writeTo() writes a real PDF through pdfbox, one image per page.
// Registered in src/test/resources/robolectric.properties: shadows=com.dorbetia.app.stubs.ShadowPdfDocument
package com.dorbetia.app.stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.pdf.PdfDocument
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.OutputStream
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@Implements(PdfDocument::class)
class ShadowPdfDocument {
    private val bitmaps = mutableMapOf<PdfDocument.Page, Bitmap>()
    private val finished = mutableListOf<Bitmap>()

    @Implementation
    fun startPage(pageInfo: PdfDocument.PageInfo): PdfDocument.Page {
        val bitmap = Bitmap.createBitmap(pageInfo.pageWidth, pageInfo.pageHeight, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.WHITE)
        val page = ReflectionHelpers.callConstructor(
            PdfDocument.Page::class.java,
            ClassParameter.from(Canvas::class.java, Canvas(bitmap)),
            ClassParameter.from(PdfDocument.PageInfo::class.java, pageInfo),
        )
        bitmaps[page] = bitmap
        return page
    }

    @Implementation
    fun finishPage(page: PdfDocument.Page) {
        finished += bitmaps.remove(page)!!
    }

    @Implementation
    fun writeTo(out: OutputStream) {
        val bytes = ByteArrayOutputStream()
        PDDocument().use { pdf ->
            for (bitmap in finished) {
                val w = bitmap.width
                val h = bitmap.height
                val pixels = IntArray(w * h)
                bitmap.getPixels(pixels, 0, w, 0, 0, w, h)
                val image = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
                image.setRGB(0, 0, w, h, pixels, 0, w)
                val page = PDPage(PDRectangle(w.toFloat(), h.toFloat()))
                pdf.addPage(page)
                PDPageContentStream(pdf, page).use {
                    it.drawImage(LosslessFactory.createFromImage(pdf, image), 0f, 0f, w.toFloat(), h.toFloat())
                }
            }
            pdf.save(bytes) // pdfbox closes the stream it saves to; the caller's stays open, as on a device
        }
        out.write(bytes.toByteArray())
    }

    @Implementation
    fun close() {
        bitmaps.clear()
        finished.clear()
    }
}
