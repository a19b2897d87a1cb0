/* Names that root callbacks call on other areas' classes, joined to the member that does the work. */
package dev.prilaria.tv

/** The supplied value, under the name the playlist menu's save and removal read the account id by. */
fun DispatchSupplier.a(): Any? = invoke()
