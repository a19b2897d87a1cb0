package policy

/** The release host allow-list (e9.PathParser kind 12), under the name the updater uses. */
typealias ReleaseUrlPolicy = e9.PathParser
