/*
 * Filters a directory listing by file name alone, and the dir argument is never consulted.
 */
package dev.prilaria.tv.content.youtube

import java.io.File
import java.io.FilenameFilter

/** Matches `yt-*.mpd` and `yt-*.tmp` files. */
class DashFileFilter : FilenameFilter {
    override fun accept(dir: File?, name: String): Boolean = name.startsWith("yt-") &&
        (name.endsWith(".mpd") || name.endsWith(".tmp"))
}
