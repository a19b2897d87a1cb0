/*
 * Names and orders the audio voices of a stream, and resolves the voice to force from the user's
 * choice and preferred language, for TrackSelector's audio menu and overrides.
 */
package dev.prilaria.tv.player

import java.util.Locale

object AudioVoices {
    /** Original first, then by language, then by kind. */
    private val order = ChainedComparator(1, ChainedComparator(0, PlayerComparator(0)))

    /** The track marked default is the original voice; others are dubs, or unknown without a language. */
    fun candidateFor(language: String?, isDefault: Boolean): AudioVoice = AudioVoice(
        language,
        when {
            isDefault -> Selection.ORIGINAL
            language == null -> Selection.UNKNOWN
            else -> Selection.DUBBED
        },
    )

    @Suppress("UNCHECKED_CAST")
    fun sortVoices(voices: List<AudioVoice>): List<AudioVoice> =
        voices.distinct().sortedWith(order as Comparator<AudioVoice>)

    /**
     * The chosen voice when the stream has it; else the first voice, in sortVoices order, in the
     * preferred language; null leaves the choice to the player.
     */
    fun resolveVoice(voices: List<AudioVoice>, chosen: AudioVoice?, preferredLanguage: String?): AudioVoice? {
        if (chosen != null && chosen in voices) return chosen
        val wanted = preferredLanguage?.let(::primary)?.takeIf { it.isNotEmpty() } ?: return null
        return sortVoices(voices).firstOrNull { it.language?.let(::primary) == wanted }
    }

    private fun primary(tag: String) = tag.substringBefore('-').substringBefore('_').lowercase(Locale.ROOT)
}
