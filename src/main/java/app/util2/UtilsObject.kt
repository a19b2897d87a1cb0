/*
 * The category titles and the APK self-update of Utils.kt, under the object name their callers use
 * (Utils.categoryTitleRes, Utils.installApk).
 */
package app.util2

import dev.prilaria.tv.MainActivity
import dev.prilaria.tv.R
import dev.prilaria.tv.content.ContentCategory
import dev.prilaria.tv.update.FailureReason
import dev.prilaria.tv.update.InstallException
import dev.prilaria.tv.update.InstallResultReceiver
import dev.prilaria.tv.update.ReleaseInfo
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageInstaller
import android.os.Build
import java.io.File

object Utils {
    /**
     * Being an expression over the enum, this when must stay exhaustive, so a new ContentCategory
     * constant will not compile until it gets a title here.
     */
    fun categoryTitleRes(category: ContentCategory): Int = when (category) {

        ContentCategory.RECOMMENDED -> R.string.home_recommended
        ContentCategory.LIVE -> R.string.home_live
        ContentCategory.MUSIC -> R.string.home_music
        ContentCategory.GAMING -> R.string.home_gaming
        ContentCategory.NEWS -> R.string.home_news
        ContentCategory.SPORTS -> R.string.home_sports
        ContentCategory.PODCAST -> R.string.home_podcasts

    }

    /** The same title under the name the home-tab editor calls. */
    fun titleRes(category: ContentCategory): Int = categoryTitleRes(category)

    /**
     * Throws InstallException with FAILED for session or I/O errors, or STORAGE when the update
     * details cannot be saved; any session left uncommitted is abandoned.
     */
    @Throws(InstallException::class)
    fun installApk(activity: MainActivity, apk: File, release: ReleaseInfo) {

        val context = activity.applicationContext

        val installer =
            context.packageManager.packageInstaller

        val params = PackageInstaller.SessionParams(
            PackageInstaller.SessionParams.MODE_FULL_INSTALL
        ).apply {
            setAppPackageName(context.packageName)
            setSize(apk.length())

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                setInstallReason(android.content.pm.PackageManager.INSTALL_REASON_USER)
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                setRequireUserAction(PackageInstaller.SessionParams.USER_ACTION_NOT_REQUIRED)
            }
        }

        // Session creation errors are mapped to FAILED before the try, so the finally never tries to
        // abandon a session that does not exist.
        val sessionId = try {
            installer.createSession(params)
        } catch (e: Exception) {
            throw InstallException(FailureReason.FAILED)
        }

        var committed = false


        try {
            installer.openSession(sessionId).use { session ->
                apk.inputStream().use { input ->
                    session.openWrite("base.apk", 0, apk.length()).use { output ->

                        input.copyTo(output, 65536)
                        // fsync makes the written bytes durable before the session is committed.
                        session.fsync(output)
                    }
                }


                // The session id and details are saved synchronously with commit() before
                // session.commit, so they already exist when InstallResultReceiver gets the result; a
                // false return aborts and the finally abandons the session.
                if (!context.editInstallPrefs(release)
                        .putInt("install_session", sessionId)
                        .putLong("install_committed_at", System.currentTimeMillis())
                        .commit()
                ) {
                    throw InstallException(FailureReason.STORAGE)
                }

                // The installer adds result extras to this intent, which needs FLAG_MUTABLE on Android
                // S and later.
                val flags = PendingIntent.FLAG_UPDATE_CURRENT or
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            PendingIntent.FLAG_MUTABLE
                        } else {
                            0
                        }
                // Using sessionId as the request code keeps PendingIntents for different sessions
                // distinct.
                val pendingIntent = PendingIntent.getBroadcast(
                    context,
                    sessionId,
                    Intent(context, InstallResultReceiver::class.java),
                    flags
                )

                session.commit(pendingIntent.intentSender)

                // A committed session must not be abandoned, even if closing it fails
                committed = true
            }
        } catch (e: InstallException) {
            // Rethrown as is so its reason, such as STORAGE, is kept rather than turned into FAILED.
            throw e
        } catch (e: Exception) {
            throw InstallException(FailureReason.FAILED)
        } finally {

            // runCatching swallows cleanup errors so the exception already in flight is the one that
            // propagates.
            if (!committed) runCatching { installer.abandonSession(sessionId) }
        }
    }

    /**
     * Returns an uncommitted editor; callers must commit it. Removing install_status clears any
     * earlier result before the new version is recorded.
     */
    fun Context.editInstallPrefs(release: ReleaseInfo): SharedPreferences.Editor =

        applicationContext
            .getSharedPreferences("updates", Context.MODE_PRIVATE)
            .edit()
            .remove("install_status")
            .putLong("install_version", release.versionCode)
            .putString("install_version_name", release.versionName)
}
