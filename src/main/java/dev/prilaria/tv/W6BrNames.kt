/* Names that browse's callbacks call on root classes, joined to their existing members. */
package dev.prilaria.tv

/** The supplied value, under the name the playlist menu's save and removal read the account id by. */
fun DispatchSupplier.a(): Any? = invoke()
