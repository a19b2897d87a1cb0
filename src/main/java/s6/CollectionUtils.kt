/*
 * The update package files DispatchTask2's download step uses: a partial file while downloading, the
 * kept package (util.ListUtils.apkFile) once verified, and the clean-up of older ones.
 */
package s6

import java.io.File
import util.ListUtils

object CollectionUtils {
    /** Where the package of release [versionCode] is written while it downloads. */
    @JvmStatic
    fun downloadFileFor(dir: File, versionCode: Long): File = File(dir, "update-$versionCode.apk.part")

    /** Where the verified package of release [versionCode] is kept. */
    @JvmStatic
    fun installFileFor(dir: File, versionCode: Long): File = ListUtils.apkFile(dir, versionCode)

    /** Deletes every kept package and partial download except those of [versionCode]. */
    @JvmStatic
    fun deleteStaleFiles(dir: File, versionCode: Long) {
        ListUtils.pruneExcept(dir, versionCode)
        val keep = downloadFileFor(dir, versionCode).name
        dir.listFiles()?.forEach { file ->
            if (file.name.startsWith("update-") && file.name.endsWith(".apk.part") && file.name != keep) file.delete()
        }
    }
}
