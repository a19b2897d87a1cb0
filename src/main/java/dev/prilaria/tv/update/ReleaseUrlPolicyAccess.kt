package dev.prilaria.tv.update

import java.net.URI
import policy.ReleaseUrlPolicy

/** The release manifest address the policy was built for. */
val ReleaseUrlPolicy.manifestUri: URI get() = primary as URI

/** [url] as a URI, when its host is an allowed release host; else an IOException. */
fun ReleaseUrlPolicy.checkedUri(url: String): URI = parseAllowedUri(url)
