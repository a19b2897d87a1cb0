/*
 * The account entry of the history sign-in cache (owner id and loaded flag), under the short name
 * the history callbacks cast it by: the app's own SparseBooleanArrayBuilder.
 */
package c0

typealias g_2 = app.collections.SparseBooleanArrayBuilder
