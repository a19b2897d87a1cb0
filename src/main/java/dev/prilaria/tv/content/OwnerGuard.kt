/*
 * Holds the supplier of the current owner a page was requested for; a result that arrives after
 * the owner changed is replaced by staleResult, the sign-in failure the viewer-scoped loads give.
 */
package dev.prilaria.tv.content

class OwnerGuard(val ownerSource: Any?) {
    companion object {
        fun staleResult(): Result<Nothing> = Result.failure(ContentException(ErrorKind.SIGN_IN_REQUIRED))
    }
}
