/*
 * Phone-cast state, which defaults to the OFF phase, no code and NONE.
 */
package dev.prilaria.tv.content

data class PhoneCastStatus(
    val phase: ConnectionState = ConnectionState.OFF,
    val code: String? = null,
    val codeRequest: ContinuationMode = ContinuationMode.NONE,
)
