/* Names that the browse sheet reads on RowItem. */
package dev.prilaria.tv.ui

// No caller marks a row busy, so a row shows no loading mark.
val RowItem.busy: Boolean get() = false
