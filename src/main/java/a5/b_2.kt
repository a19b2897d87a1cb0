/*
 * The guest-history readers' name for the app's ResultMapper (kind 22 keeps the non-blank stored
 * rows, 23 picks the first finished video).
 */
package a5

typealias b_2 = app.mapping.ResultMapper<Any?>
