package util

import java.io.File

/** The downloaded update packages in the app's files directory. */
object ListUtils {
    /** Where the package of release [versionCode] is kept. */
    @JvmStatic
    fun apkFile(dir: File, versionCode: Long): File = File(dir, "update-$versionCode.apk")

    /** Deletes every kept package but the one of [keepVersionCode] (all of them for null). */
    @JvmStatic
    fun pruneExcept(dir: File, keepVersionCode: Long?) {
        val keep = keepVersionCode?.let { apkFile(dir, it).name }
        dir.listFiles()?.forEach { file ->
            if (file.name.startsWith("update-") && file.name.endsWith(".apk") && file.name != keep) file.delete()
        }
    }
}
