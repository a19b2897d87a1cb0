/*
 * State of a pairing-code request: none pending, loading, or failed.
 */
package dev.prilaria.tv.content

enum class ContinuationMode {
    NONE,
    LOADING,
    FAILED,
}
