package dev.prilaria.tv.settings

/** A third-party module with its version and licence. */
data class LicenseEntry(
    val module: String,
    val version: String,
    val license: String,
)
