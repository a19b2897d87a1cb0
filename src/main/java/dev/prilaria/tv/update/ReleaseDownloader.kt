/*
 * Fetches the release manifest and downloads a release APK over HttpURLConnection, passing every
 * request and redirect target through ReleaseUrlPolicy. openConnection follows redirects by hand
 * and maps HTTP outcomes to InstallException reasons, and copyLimited streams a body under a byte
 * cap. The last opened connection and the cancelled flag are shared with cancel, which may run on
 * another thread, so both are volatile. Nothing resets cancelled, so once an instance is cancelled
 * it stays cancelled.
 */
package dev.prilaria.tv.update

import app.compat.PlayerHelper
import policy.ReleaseUrlPolicy
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URI
import java.net.URISyntaxException
import java.net.URL

class ReleaseDownloader(
    private val urlPolicy: ReleaseUrlPolicy,
    private val abis: List<String>
) {
    @Volatile
    private var connection: HttpURLConnection? = null

    @Volatile
    private var cancelled = false

    @Throws(IOException::class)
    fun fetchRelease(): ReleaseInfo? {
        // A 404 on the manifest yields null here, so fetchRelease returns null instead of
        // throwing.
        val connection = openConnection(urlPolicy.manifestUri as URI, allowMissing = true) ?: return null
        return try {
            val manifest = ByteArrayOutputStream()
            // The manifest is capped at 64 KiB, and a larger body throws INCOMPLETE before any
            // parsing.
            connection.inputStream.use { input ->
                copyLimited(input, ManifestMaxBytes) { chunk, count ->
                    manifest.write(chunk, 0, count)
                }
            }
            PlayerHelper.parseManifest(manifest.toString("UTF-8"), urlPolicy, abis)
        } finally {
            connection.disconnect()
        }
    }

    fun download(release: ReleaseInfo, target: File, progress: (Long) -> Unit) {
        // With allowMissing false, a 404 throws instead of returning null, so this check does not
        // fail on that path.
        val connection = requireNotNull(openConnection(urlPolicy.checkedUri(release.url), allowMissing = false))
        try {
            val advertisedLength = connection.contentLengthLong
            // contentLengthLong is -1 when no length is sent, and then only the byte count below
            // is checked.
            if (advertisedLength != -1L && advertisedLength != release.sizeBytes) {
                throw InstallException(FailureReason.INCOMPLETE)
            }
            var bytesRead = 0L
            target.outputStream().use { output ->
                connection.inputStream.use { input ->
                    copyLimited(input, release.sizeBytes) { chunk, count ->
                        output.write(chunk, 0, count)
                        bytesRead += count.toLong()
                        progress(bytesRead)
                    }
                }
                // Forces the written bytes to the storage device before download returns.
                output.fd.sync()
            }
            if (bytesRead != release.sizeBytes) {
                throw InstallException(FailureReason.INCOMPLETE)
            }
        } catch (failure: InstallException) {
            // The InstallException is rethrown unchanged so its reason is kept. Any other
            // IOException counts as CANCELLED when cancel has run, since cancel disconnects the
            // stream, and as OFFLINE otherwise.
            throw failure
        } catch (failure: IOException) {
            throw InstallException(
                if (cancelled) FailureReason.CANCELLED else FailureReason.OFFLINE
            )
        } finally {
            connection.disconnect()
        }
    }

    fun cancel() {
        cancelled = true
        connection?.disconnect()
    }

    /**
     * Reads until end of stream and checks the running total against maxBytes before each chunk
     * reaches the sink, so the sink never sees bytes past the cap. If the loop ends because
     * cancelled was set, it throws CANCELLED instead of returning.
     */
    private fun copyLimited(
        input: InputStream,
        maxBytes: Long,
        sink: (ByteArray, Int) -> Unit
    ) {
        val buffer = ByteArray(DownloadBufferBytes)
        var total = 0L
        while (!cancelled) {
            val count = input.read(buffer)
            if (count < 0) return
            total += count
            if (total > maxBytes) {
                throw InstallException(FailureReason.INCOMPLETE)
            }
            sink(buffer, count)
        }
        throw InstallException(FailureReason.CANCELLED)
    }

    /**
     * Makes at most MaxRedirects requests, each to a URI the policy has approved. A 200 returns
     * the open connection for the caller to read and disconnect, and every other path disconnects
     * first. Six redirects in a row end at the final FAILED throw.
     */
    private fun openConnection(uri: URI, allowMissing: Boolean): HttpURLConnection? {
        var current = uri
        repeat(MaxRedirects) {
            if (cancelled) throw InstallException(FailureReason.CANCELLED)
            val connection = (URL(standin.StandIn.route(current.toString())).openConnection() as HttpURLConnection).apply {
                // Redirects are handled below so that each Location passes urlPolicy.checkedUri
                // before it is requested.
                instanceFollowRedirects = false
                useCaches = false
                connectTimeout = 15_000
                readTimeout = 30_000
                setRequestProperty("Accept", "*/*")
                // Asking for identity encoding keeps the body bytes equal to what sizeBytes
                // counts. A 200 with any other Content-Encoding is rejected as FAILED.
                setRequestProperty("Accept-Encoding", "identity")
                setRequestProperty("User-Agent", "PrilaRia-Android-TV")
            }
            this.connection = connection
            val status = try {
                connection.responseCode
            } catch (ignored: IOException) {
                connection.disconnect()
                throw InstallException(
                    if (cancelled) FailureReason.CANCELLED else FailureReason.OFFLINE
                )
            }
            when (status) {
                HttpURLConnection.HTTP_OK -> {
                    val encoding = connection.contentEncoding
                    if (encoding != null && !encoding.equals("identity", ignoreCase = true)) {
                        connection.disconnect()
                        throw InstallException(FailureReason.FAILED)
                    }
                    return connection
                }
                HttpURLConnection.HTTP_NOT_FOUND -> {
                    connection.disconnect()
                    if (allowMissing) return null
                    throw InstallException(FailureReason.FAILED)
                }
                HttpURLConnection.HTTP_MOVED_PERM,
                HttpURLConnection.HTTP_MOVED_TEMP,
                HttpURLConnection.HTTP_SEE_OTHER,
                307,
                308 -> {
                    val location = connection.getHeaderField("Location")
                    connection.disconnect()
                    if (location.isNullOrEmpty()) {
                        throw IOException("Release redirect has no location")
                    }
                    current = try {
                        // A relative Location is resolved against the URI just requested before
                        // the policy checks it. A malformed target, or an IllegalArgumentException
                        // from the policy, becomes an IOException.
                        urlPolicy.checkedUri(current.resolve(URI(location)).toString())
                    } catch (ignored: URISyntaxException) {
                        throw IOException("Invalid release redirect location")
                    } catch (ignored: IllegalArgumentException) {
                        throw IOException("Invalid release redirect location")
                    }
                }
                else -> {
                    connection.disconnect()
                    throw InstallException(FailureReason.FAILED)
                }
            }
        }
        throw InstallException(FailureReason.FAILED)
    }

    private companion object {
        const val ManifestMaxBytes = 65536L
        const val DownloadBufferBytes = 65536
        const val MaxRedirects = 6
    }
}
