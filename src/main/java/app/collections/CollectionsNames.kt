/*
 * Names that callers in other files use for members and classes of this package, each joined to
 * the member or class that does that work.
 */
package app.collections

/* The name DispatchedAction (kinds 18, 24) reads a history account entry's owner by. */
/** The account id the entry was made for. */
val SparseBooleanArrayBuilder.value: String?
    get() = values as String?
