/*
 * The app's own helpers that its files call as AppHelpers members: the checks an update package
 * passes before it is marked ready and again before it goes to the installer, the key event of a
 * media-button intent, and the filter for the assertion some Android versions throw when a timed
 * out socket is closed.
 */
package app.support

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.view.KeyEvent
import androidx.core.content.IntentCompat
import dev.prilaria.tv.update.FailureReason
import dev.prilaria.tv.update.InstallException
import dev.prilaria.tv.update.ReleaseInfo
import java.io.File
import okio.buffer
import java.security.MessageDigest

object AppHelpers {

    /** A finished download must have the manifest's size and SHA-256, else it is CORRUPT. */
    @JvmStatic
    fun verifyDownload(context: Context, file: File, release: ReleaseInfo) {
        if (file.length() != release.sizeBytes || sha256(file) != release.sha256) {
            throw InstallException(FailureReason.CORRUPT)
        }
    }

    /**
     * Checks the stored package again, then its contents: this app's package name (else CORRUPT),
     * the manifest's versionCode and newer than the installed one (else NOT_NEWER), and the same
     * signing certificates as the installed app (else SIGNATURE).
     */
    @JvmStatic
    fun verifyUpdatePackage(context: Context, apk: File, release: ReleaseInfo) {
        verifyDownload(context, apk, release)
        val pm = context.packageManager
        @Suppress("DEPRECATION")
        val flags = if (Build.VERSION.SDK_INT >= 28) PackageManager.GET_SIGNING_CERTIFICATES else PackageManager.GET_SIGNATURES
        val archive = pm.getPackageArchiveInfo(apk.path, flags)
        if (archive == null || archive.packageName != context.packageName) {
            throw InstallException(FailureReason.CORRUPT)
        }
        val installed = pm.getPackageInfo(context.packageName, flags)
        if (versionCode(archive) != release.versionCode || versionCode(archive) <= versionCode(installed)) {
            throw InstallException(FailureReason.NOT_NEWER)
        }
        val signers = signers(archive)
        if (signers.isEmpty() || signers != signers(installed)) {
            throw InstallException(FailureReason.SIGNATURE)
        }
    }

    /** The key event a MEDIA_BUTTON broadcast carries, or null. */
    @JvmStatic
    fun getKeyEvent(intent: Intent): KeyEvent? =
        IntentCompat.getParcelableExtra(intent, Intent.EXTRA_KEY_EVENT, KeyEvent::class.java)

    /** The Cronet body source as a buffered okio source. */
    @JvmStatic
    fun toBuffer(source: okio.Source): okio.BufferedSource = source.buffer()

    /** True for the AssertionError some Android versions throw from a failed getsockname. */
    @JvmStatic
    fun isIgnorableError(e: AssertionError): Boolean =
        e.cause != null && e.message?.contains("getsockname failed") == true

    private fun sha256(file: File): String {
        val digest = MessageDigest.getInstance("SHA-256")
        file.inputStream().use { input ->
            val buffer = ByteArray(65536)
            while (true) {
                val n = input.read(buffer)
                if (n < 0) break
                digest.update(buffer, 0, n)
            }
        }
        return digest.digest().joinToString("") { "%02x".format(it) }
    }

    @Suppress("DEPRECATION")
    private fun versionCode(info: PackageInfo): Long =
        if (Build.VERSION.SDK_INT >= 28) info.longVersionCode else info.versionCode.toLong()

    @Suppress("DEPRECATION")
    private fun signers(info: PackageInfo): Set<String> {
        val signatures = if (Build.VERSION.SDK_INT >= 28) {
            info.signingInfo?.let { if (it.hasMultipleSigners()) it.apkContentsSigners else it.signingCertificateHistory }
        } else {
            info.signatures
        }
        return signatures.orEmpty().map { it.toCharsString() }.toSet()
    }
}
