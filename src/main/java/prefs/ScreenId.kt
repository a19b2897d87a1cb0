package prefs

/** The id of the paired lounge screen, as stored from the pairing token. */
data class ScreenId(val value: String) {
    override fun toString() = value
}
