/*
 * Download status holding a release and its finished APK file.
 */
package dev.prilaria.tv.update

import java.io.File

data class ReadyState(val release: ReleaseInfo, val apk: File) : DownloadStatus {
    override fun toString(): String = "Ready(release=$release, apk=$apk)"
}
