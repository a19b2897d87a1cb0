package slot

/** A holder whose [value] (for example a running loader) is read and replaced by its owner. */
class Slot(@JvmField var value: Any?)
