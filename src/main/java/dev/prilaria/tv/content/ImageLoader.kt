/*
 * Loads bitmaps by URL with a 12 MiB in-memory cache, and merges requests for the same URL into
 * one ListenerSet. load answers cache hits, and misses still held back by expiryCache, at once
 * with the bitmap or null. Otherwise it enqueues the callback and calls drainQueue, which hands at
 * most two unclaimed URLs at a time to the two-thread executor. download fetches over HTTP with 5
 * s timeouts, and decodeBitmap refuses oversized images.
 */
package dev.prilaria.tv.content

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.LruCache
import app.dispatch.DispatchTask
import java.io.BufferedInputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

internal object ImageLoader {
    val memoryCache = BitmapLruCache(12 * 1024 * 1024, 0)
    /**
     * Maps a URL to an uptime deadline for up to eight URLs. Until that deadline passes, a miss
     * for the URL answers null instead of downloading again.
     */
    val expiryCache = LruCache<String, Long>(8)
    @JvmField
    val pendingLoads = linkedMapOf<String, ListenerSet>()
    /**
     * Runs two threads with a queue of two, and idle threads exit after ten seconds.
     */
    val executor = ThreadPoolExecutor(2, 2, 10L, TimeUnit.SECONDS, ArrayBlockingQueue(2)).apply { allowCoreThreadTimeOut(true) }
    val mainHandler = Handler(Looper.getMainLooper())
    var activeCount = 0

    /** The memory cache under the name some callers use. */
    val memory get() = memoryCache

    fun decodeBitmap(input: InputStream): Bitmap? {
        val stream = if (input is BufferedInputStream) input else BufferedInputStream(input, 8192)
        // The mark lets the bounds pass be rewound; if parsing the header reads past 128 KiB,
        // reset() throws IOException.
        stream.mark(131072)
        // Read the bounds first and refuse images larger than 2 megapixels
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeStream(stream, null, options)
        // The limit is 2,097,152 pixels: 1920×1080 (2,073,600) passes, while 2048×1025 does not.
        // The product is taken as Long to avoid Int overflow.
        if (options.outWidth <= 0 || options.outHeight <= 0 || options.outWidth.toLong() * options.outHeight > 2048L * 1024) return null
        stream.reset()
        options.inJustDecodeBounds = false
        // RGB_565 uses two bytes per pixel, so the largest accepted image is 4 MiB and three of
        // them fill the memory cache.
        options.inPreferredConfig = Bitmap.Config.RGB_565
        return BitmapFactory.decodeStream(stream, null, options)
    }

    fun drainQueue() {
        while (activeCount < 2) {
            // Closed sets are already dispatched, so each URL is sent to the executor once; the
            // linked map makes the oldest request go first.
            val entry = pendingLoads.entries.firstOrNull { !it.value.closed } ?: return
            val listenerSet = entry.value
            listenerSet.closed = true
            activeCount += 1
            executor.execute(DispatchTask(18, entry.key, listenerSet))
        }
    }

    fun download(url: String): Bitmap? {
        // Non-HTTP URLs give null. I/O errors propagate, but the connection is disconnected either
        // way.
        val connection = URL(standin.StandIn.route(url)).openConnection() as? HttpURLConnection ?: return null
        connection.connectTimeout = 5000
        connection.readTimeout = 5000
        return try {
            connection.inputStream.use { decodeBitmap(it) }
        } finally {
            connection.disconnect()
        }
    }

    fun load(context: Context, url: String, callback: (Bitmap?) -> Unit): CancelAction? {
        val memoryBitmap = memoryCache[url]
        if (memoryBitmap == null) {
            val expiresAt = expiryCache[url]
            if ((expiresAt ?: 0L) <= SystemClock.uptimeMillis()) {
                val listenerSet = pendingLoads.getOrPut(url) { ListenerSet() }
                listenerSet.listeners.add(callback)
                drainQueue()
                // The returned handle refers to the queued callback; a null return means the
                // callback has already run.
                return CancelAction(listenerSet, callback, url)
            }
        }
        callback.invoke(memoryBitmap)
        return null
    }
}

/** The image loader under the name some callers use. */
internal typealias ImageCache = ImageLoader
/** The set of callbacks waiting for one image, under the name some callers use. */
typealias ImageCallback = ListenerSet
