/*
 * Why a load failed: no network, the content needs a signed-in account, or it is not available.
 */
package dev.prilaria.tv.content

enum class ErrorKind {
    NETWORK,
    SIGN_IN_REQUIRED,
    UNAVAILABLE;

    companion object {
        /** The same kind as [SIGN_IN_REQUIRED], under the name some callers use. */
        @JvmField
        val SIGN_IN = SIGN_IN_REQUIRED
    }
}

/** The failure kind under the name some callers use. */
typealias ContentError = ErrorKind
typealias LoadFailure = ErrorKind
