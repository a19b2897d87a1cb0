/*
 * The stats panel's name for the player's volume levelling: its loudness reading and whether it is on.
 */
package audio

typealias AudioSettings = util.LoudnessNormalizer
