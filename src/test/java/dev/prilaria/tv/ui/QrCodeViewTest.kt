package dev.prilaria.tv.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class QrCodeViewTest {
    private fun draw(code: LookupAttempts?, width: Int, height: Int): Bitmap {
        val view = QrCodeView(RuntimeEnvironment.getApplication(), null).apply { this.code = code }
        view.layout(0, 0, width, height)
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
    }

    @Test
    fun drawnCodeReadsBackAsTheEncodedAddress() {
        val text = "https://www.youtube.com/activate?user_code=BCD-FGH-JKL"
        val bitmap = draw(FadeInterpolator.qrCodeFor(text), 400, 300)
        val pixels = IntArray(400 * 300).also { bitmap.getPixels(it, 0, 400, 0, 0, 400, 300) }
        val read = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(400, 300, pixels))))
        assertEquals(text, read.text)
    }

    @Test
    fun modulesSitInsideAFourModuleQuietZone() {
        // 3x3 with only the centre dark: 11 modules of 10 px, centred, so the dark cell is 50..60.
        val bitmap = draw(LookupAttempts(3, BooleanArray(9) { it == 4 }), 110, 110)
        assertEquals(0xFF000000.toInt(), bitmap.getPixel(55, 55))
        assertEquals(0xFFFFFFFF.toInt(), bitmap.getPixel(45, 55))
        assertEquals(0xFFFFFFFF.toInt(), bitmap.getPixel(55, 62))
        // Too small for one pixel per module: nothing is drawn.
        assertEquals(0, draw(LookupAttempts(3, BooleanArray(9) { true }), 10, 10).getPixel(5, 5))
    }
}
