/*
 * The account source under the name the sign-in stream's error handler ends its pending write on.
 */
package dev.prilaria.tv.content.youtube

typealias AccountState = AccountSource
