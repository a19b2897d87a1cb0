/*
 * Subscription state of a channel for the signed-in account, as ChannelSubscribeController
 * reports it. LOADING and UPDATING are transient; UNKNOWN means the lookup gave no answer, and the
 * button then offers a retry.
 */
package dev.prilaria.tv.browse

enum class AuthState {
    SIGNED_OUT,
    LOADING,
    SUBSCRIBED,
    NOT_SUBSCRIBED,
    UNKNOWN,
    UPDATING;

    companion object {
        /** The state whose button offers a retry. */
        @JvmField
        val FAILED = UNKNOWN
    }
}
