/*
 * Checks QrCodeView's drawing under Robolectric without native graphics. A Canvas subclass fills
 * each rectangle or rounded rectangle the view draws into an int array, and draw lays the view out
 * at a given size and renders it into that array. One test encodes a URL with
 * FadeInterpolator.qrCodeFor and reads the pixels back with ZXing's QRCodeReader. The other checks
 * that modules sit inside the quiet zone and that a view too small for one pixel per module draws
 * nothing.
 */
package dev.prilaria.tv.ui

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class QrCodeViewTest {
    /** Paints the view's filled shapes into [pixels] (no native graphics needed). */
    private class PixelCanvas(val w: Int, h: Int) : Canvas() {
        val pixels = IntArray(w * h)
        private fun fill(l: Float, t: Float, r: Float, b: Float, color: Int) {
            // Truncates each edge toward zero, so a rect from 50.0 to 60.0 fills pixels 50 to 59,
            // and an empty rect fills nothing; unfilled pixels stay 0.
            for (y in t.toInt() until b.toInt()) for (x in l.toInt() until r.toInt()) pixels[y * w + x] = color
        }
        /**
         * The corner radii are ignored, so rounded modules come out as full squares.
         */
        override fun drawRoundRect(rect: RectF, rx: Float, ry: Float, paint: Paint) = fill(rect.left, rect.top, rect.right, rect.bottom, paint.color)
        override fun drawRect(l: Float, t: Float, r: Float, b: Float, paint: Paint) = fill(l, t, r, b, paint.color)
    }

    private fun draw(code: LookupAttempts?, width: Int, height: Int): PixelCanvas {
        val view = QrCodeView(RuntimeEnvironment.getApplication(), null).apply { this.code = code }
        // Gives the view its width and height before drawing.
        view.layout(0, 0, width, height)
        return PixelCanvas(width, height).also { view.draw(it) }
    }

    @Test
    fun drawnCodeReadsBackAsTheEncodedAddress() {
        val text = "https://www.youtube.com/activate?user_code=BCD-FGH-JKL"
        val canvas = draw(FadeInterpolator.qrCodeFor(text), 400, 300)
        // ZXing reads the ARGB ints as a 400x300 image, and HybridBinarizer turns it into black
        // and white before the reader finds and decodes the code.
        val read = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(400, 300, canvas.pixels))))
        assertEquals(text, read.text)
    }

    @Test
    fun modulesSitInsideAFourModuleQuietZone() {
        // 3x3 with only the centre dark: 11 modules of 10 px, so the dark cell is 50..60.
        val pixels = draw(LookupAttempts(3, BooleanArray(9) { it == 4 }), 110, 110).pixels
        assertEquals(0xFF000000.toInt(), pixels[55 * 110 + 55])
        // Column 45 lies one module left of the dark cell, so it is white.
        assertEquals(0xFFFFFFFF.toInt(), pixels[55 * 110 + 45])
        // Row 62 lies in the module below the dark cell.
        assertEquals(0xFFFFFFFF.toInt(), pixels[62 * 110 + 55])
        // Too small for one pixel per module: nothing is drawn.
        assertEquals(0, draw(LookupAttempts(3, BooleanArray(9) { true }), 10, 10).pixels.sum())
    }
}
