/*
 * Holds an account's id and name; email and avatar URL are optional.
 */
package dev.prilaria.tv.content

data class Account(
    val id: String,
    val name: String,
    val email: String?,
    val avatarUrl: String?,
)

/** The account under the names some callers use. */
typealias Account2 = Account
typealias AccountInfo = Account
