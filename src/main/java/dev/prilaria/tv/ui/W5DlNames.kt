/* Names MainActivity gives to members of the ui classes. */
package dev.prilaria.tv.ui

/** MainActivity's onStop name for hiding a sheet. */
fun RowSheet.close() = hide()
