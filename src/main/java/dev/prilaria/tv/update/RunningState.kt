/*
 * Download status for a release in progress, with bytes received so far.
 */
package dev.prilaria.tv.update

data class RunningState(val release: ReleaseInfo, val bytes: Long) : DownloadStatus {
    override fun toString(): String = "Running(release=$release, bytes=$bytes)"
}
