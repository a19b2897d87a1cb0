/* The name DispatchedAction (kinds 18, 24) reads a history account entry's owner by. */
package app.collections

/** The account id the entry was made for. */
val SparseBooleanArrayBuilder.value: String?
    get() = values as String?
