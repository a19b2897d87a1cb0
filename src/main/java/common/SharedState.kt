/*
 * A four-slot bundle the app keeps under a short package: the content repository fills one with the
 * search service, loader, channel mapper and search API (kind 0), and the search tasks read those
 * slots back. Kind 5 is the repository's image cache: a main-thread handler (second), a bitmap LRU
 * cache (third) and the loads in flight by key (fourth), fed by a small worker pool.
 */
package common

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import dev.prilaria.tv.content.BitmapLruCache
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class SharedState(val kind: Int = 0) {
    @JvmField var first: Any? = null
    @JvmField var second: Any? = null
    @JvmField var third: Any? = null
    @JvmField var fourth: Any? = null

    init {
        if (kind == 5) {
            second = Handler(Looper.getMainLooper())
            third = BitmapLruCache(25 * 1024 * 1024, 2)
            fourth = HashMap<String, Any>()
        }
    }

    // The names the image callers read the slots under.
    val handler: Any? get() = second
    val cache: Any? get() = third
    val loadsByKey: Any? get() = fourth
    val tasks: Any? get() = fourth
    val serviceProvider: Any? get() = first

    /** Runs the image loads; created on first use, so the other kinds start no threads. */
    val executor: ExecutorService by lazy { Executors.newFixedThreadPool(2) }

    fun fetchBytes(url: String): ByteArray = readBytes(url)

    companion object {
        /** Downloads [url] with 15 s timeouts, refusing bodies over 4 MiB. */
        @JvmStatic
        fun readBytes(url: String): ByteArray {
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.connectTimeout = 15000
            connection.readTimeout = 15000
            try {
                if (connection.responseCode !in 200..299) throw java.io.IOException("HTTP ${connection.responseCode}")
                val out = ByteArrayOutputStream()
                val buffer = ByteArray(8192)
                connection.inputStream.use { input ->
                    while (true) {
                        val n = input.read(buffer)
                        if (n < 0) break
                        out.write(buffer, 0, n)
                        if (out.size() > 4 * 1024 * 1024) throw java.io.IOException("image too large")
                    }
                }
                return out.toByteArray()
            } finally {
                connection.disconnect()
            }
        }

        /** Decodes [bytes], subsampled by powers of two while the image stays at least [width] x [height]. */
        @JvmStatic
        fun decodeBitmap(width: Int, height: Int, store: SharedState, bytes: ByteArray): Bitmap? {
            val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
            if (options.outWidth <= 0 || options.outHeight <= 0) return null
            var sample = 1
            while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) sample *= 2
            options.inJustDecodeBounds = false
            options.inSampleSize = sample
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
        }
    }
}
