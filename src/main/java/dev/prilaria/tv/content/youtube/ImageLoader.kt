/*
 * Shows thumbnails and avatars in ImageViews. Bitmaps come from a bounded in-memory cache, and
 * misses are downloaded on a three-thread pool. display paints whatever is already cached at once,
 * tags the view with an ActiveFlag on a miss and posts a load task to the main thread. A later
 * display or cancelLoad on the same view sets the previous flag's active field to true. loadBitmap
 * is the blocking path: it shares one FutureTask per URL through pendingTasks, so concurrent
 * callers wait on the same download. VideoMapper fills the URL maps and this class reads them by
 * id.
 */
package dev.prilaria.tv.content.youtube

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import app.dispatch.DispatchTask2
import app.dispatch.SwitchTaskRunnable
import com.dortevo.youtubeapi.app.potokennp2.generators.ThumbnailLoadTask
import dev.prilaria.tv.DispatchSupplier
import dev.prilaria.tv.R
import dev.prilaria.tv.browse.TypedLruCache
import dev.prilaria.tv.content.BitmapLruCache
import dev.prilaria.tv.content.NamedThreadFactory
import dev.prilaria.tv.content.Video
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.FutureTask
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * Loads feed thumbnails and channel avatars into ImageViews, backed by an in-memory bitmap cache.
 *
 * Requests for one URL are deduplicated while a download for it is in flight.
 */
class ImageLoader(
    context: Context,
    val preferences: DispatchSupplier,
    val dearrowLookup: DelegatingFunction,
) {
    // Image URLs by channel id and by playlist id.
    val channelUrls: MutableMap<String, String> =
        Collections.synchronizedMap(TypedLruCache(64, 0.75f, true, 8))
    val thumbnailUrls: MutableMap<String, String> =
        Collections.synchronizedMap(TypedLruCache(64, 0.75f, true, 8))

    /** The cover URLs by playlist id, under the name the playlist cards read them by. */
    val playlistCovers: MutableMap<String, String> get() = thumbnailUrls
    /** The titles the browse cards showed, by video id. */
    val titles: MutableMap<String, String> = Collections.synchronizedMap(TypedLruCache(64, 0.75f, true, 8))

    /** The avatar URLs by channel id, under the name the metadata loads write them by. */
    val channelImages: MutableMap<String, String> get() = channelUrls

    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Core threads may time out after 30 s idle, so the pool keeps no threads while unused.
     */
    val executor = ThreadPoolExecutor(
        3, 3, 30, TimeUnit.SECONDS,
        RunnableQueue(1),
        NamedThreadFactory("covers", AtomicInteger()),
    ).apply { allowCoreThreadTimeOut(true) }

    // In-flight downloads by URL.
    val pendingTasks = ConcurrentHashMap<String, FutureTask<Bitmap?>>()
    val bitmapCache = BitmapLruCache(25 * 1024 * 1024, 2)

    // The names the thumbnail task reads these under.
    val cacheEnabled: DispatchSupplier get() = preferences
    val memoryCache: BitmapLruCache get() = bitmapCache
    val handler: Handler get() = mainHandler
    fun load(u: String?, sd: Boolean): Bitmap? = u?.let { loadBitmap(it, sd) }
    fun find(url: String?, sdUrl: String?): Bitmap? = url?.let { getCachedBitmap(it, sdUrl) }

    // The names the browse and playlist pages call these by.
    fun cancel(into: ImageView) = cancelLoad(into)
    fun load(url: String, into: ImageView) = display(into, url)
    fun bindVideoCover(video: Video, into: ImageView, sqThumbs: Boolean) = loadVideo(video, into, sqThumbs)

    /**
     * Hands the HTTP cache directory to a task on the cover executor, keeping the setup off the
     * calling thread.
     */
    init {
        executor.execute(DispatchTask2(this, File(context.cacheDir, "http")))

    }

    /**
     * Tries the main URL first and the fallback only on a miss. A null fallback just returns the
     * main lookup.
     */
    fun getCachedBitmap(url: String, sdUrl: String?): Bitmap? =
        bitmapCache[url] ?: sdUrl?.let(bitmapCache::get)

    /**
     * Marks any earlier flag on the view before clearing the tag and the image, which matches what
     * display does to a previous request.
     */
    fun cancelLoad(into: ImageView) {
        into.getTag(R.id.image_url)?.let { if (it is ActiveFlag) it.active = true }
        into.setTag(R.id.image_url, null)
        applyBitmap(into, null)
    }

    /**
     * Downloads and decodes [u], giving up above 4 MiB and subsampling to roughly 640 px. When [sd]
     * is set, nothing is read unless [preferences] currently allows it.
     */
    fun fetchBitmap(u: String, sd: Boolean): Bitmap? {
        // The connection is opened before the sd check, so even a refused sd request is
        // disconnected in the finally block.
        val c = URL(standin.StandIn.route(u)).openConnection() as HttpURLConnection
        c.connectTimeout = 10000
        c.readTimeout = 10000
        try {
            if (sd && preferences.get() != true) return null
            if (c.responseCode != 200) return null
            val data = c.inputStream.use { input ->
                val out = ByteArrayOutputStream()
                val buf = ByteArray(8192)
                var total = 0
                while (true) {
                    val n = input.read(buf)
                    if (n < 0) break
                    total += n
                    // The 4 MiB limit is checked before each chunk is written, so an oversized
                    // body returns null without keeping its bytes.
                    if (total > 4 * 1024 * 1024) return null
                    out.write(buf, 0, n)
                }
                out.toByteArray()
            }
            // This first pass reads only the dimensions. Data that is not a decodable image gives
            // non-positive sizes and returns null.
            val b = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeByteArray(data, 0, data.size, b)
            if (b.outWidth <= 0 || b.outHeight <= 0) return null
            var s = 1
            // The sample size doubles while halving again still leaves either side at 640 px or
            // more. A 1920x1080 image stops at s=2 and decodes to 960x540.
            while (b.outWidth / (s * 2) >= 640 || b.outHeight / (s * 2) >= 640) s *= 2
            return BitmapFactory.decodeByteArray(data, 0, data.size, BitmapFactory.Options().apply { inSampleSize = s })
        } finally {
            c.disconnect()
        }
    }

    /**
     * Returns the bitmap for [u] from the cache or by downloading it; concurrent callers for the
     * same URL share one download. Blocks, so call it off the main thread.
     */
    fun loadBitmap(u: String, sd: Boolean): Bitmap? {
        bitmapCache[u]?.let { return it }
        // The task is created before it is known whether it wins the race. If another caller
        // already registered one for u, this task is dropped and the caller waits on the other
        // one.
        val t = FutureTask(BitmapLoader(this, u, sd))
        val raced = pendingTasks.putIfAbsent(u, t)
        val f = raced ?: t
        // The winner runs the download on the calling thread. It always removes its own entry,
        // even on an exception, and the two-argument remove never evicts a different task for the
        // same URL.
        if (raced == null) try { t.run() } finally { pendingTasks.remove(u, t) }
        // Any failure of the download, including an exception in the winner's run, comes back here
        // as null.
        return runCatching { f.get() }.getOrNull()
    }

    /** PERF: Never block the main thread on bitmap decode or HTTP. Use [loadBitmap] off-thread. */
    fun display(into: ImageView, u: String, bkUrl: String? = null, sdUrl: String? = null) {
        into.getTag(R.id.image_url)?.let { if (it is ActiveFlag) it.active = true }
        // With an sd URL, only its cached bitmap counts as a hit. Without one, the main URL is
        // tried first and then bkUrl.
        val cached = if (sdUrl == null) getCachedBitmap(u, bkUrl) else bitmapCache[sdUrl]
        // When the sd bitmap is missing, the ordinary cached image is still shown and handed to
        // the load task.
        val cachedFb = if (cached != null || sdUrl == null) cached else getCachedBitmap(u, bkUrl)
        // A flag, and so a background load, exists only on a miss. A hit leaves the view's tag
        // null.
        val flag = if (cached == null) ActiveFlag() else null
        into.setTag(R.id.image_url, flag)
        applyBitmap(into, cachedFb)
        flag?.let { f ->
            mainHandler.post(SwitchTaskRunnable(f, this, ThumbnailLoadTask(f, sdUrl, this, u, bkUrl, into, cachedFb), 16))
        }
    }

    /** Shows the thumbnail of [video], preferring a DeArrow replacement when it is enabled. */
    fun loadVideo(video: Video, into: ImageView, sqThumbs: Boolean) {
        val ytId = video.id
        val cdnBase = NodeUtils.thumbnailBaseUrl(ytId)
        // A replacement URL is built only when preferences allow it and the lookup returns a time.
        // Otherwise dear is null and only the standard thumbnails are used.
        val dear = if (preferences.get() == true) {
            (dearrowLookup.invoke(ytId) as Double?)?.let { time ->
                "https://dearrow-thumb.ajay.app/api/v1/getThumbnail?videoID=$ytId&time=$time"
            }
        } else null
        // Square mode requests sddefault with hqdefault as its fallback. The other mode uses
        // mqdefault with no fallback.
        if (sqThumbs) display(into, "${cdnBase}sddefault.jpg", "${cdnBase}hqdefault.jpg", dear) else display(into, "${cdnBase}mqdefault.jpg", null, dear)
    }

    /**
     * Fetches a lockup avatar through the ordinary bitmap cache. When no avatar URL is known for
     * the channel, the view is cleared instead.
     */
    fun loadChannelAvatar(channelId: String, into: ImageView) =
        channelUrls[channelId]?.let { display(into, it) }
            ?: cancelLoad(into)

    companion object {
        // Returns early when the same bitmap object is already shown, which avoids a needless
        // redraw. A null bitmap always clears the view, cancels any running animation and restores
        // full alpha.
        fun applyBitmap(into: ImageView, bmp: Bitmap?) {
            if (bmp != null) {
                val d = into.drawable
                if (d is BitmapDrawable && d.bitmap === bmp) return
            }
            into.animate().cancel()
            into.alpha = 1f
            into.setImageBitmap(bmp)
        }
    }
}

/** The image loader under the name the content repository wires it by. */
typealias CoverLoader = ImageLoader
