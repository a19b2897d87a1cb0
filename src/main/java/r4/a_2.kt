/*
 * Parses the release addresses the update policy (e9.PathParser kind 12) checks: the manifest
 * address, the configured extra hosts and every download and redirect address.
 */
package r4

import java.io.IOException
import java.net.URI
import java.net.URISyntaxException

object a_2 {
    /** [s] as a URI; text that is no URI, or one without a host, is an IOException. */
    @JvmStatic
    fun q(s: String): URI {
        val uri = try {
            URI(s)
        } catch (e: URISyntaxException) {
            throw IOException("Invalid release URL", e)
        }
        if (uri.host == null) throw IOException("Invalid release URL")
        return uri
    }
}
