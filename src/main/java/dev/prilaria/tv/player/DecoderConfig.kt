package dev.prilaria.tv.player

/**
 * The decoder limits CallbackAdapter's codec selector applies: with limitVideoDecoders, video
 * decoders are narrowed (to secure ones with secureOnly); preferHardwareAvc moves a hardware AVC
 * decoder to the front.
 */
class DecoderConfig(
    val limitVideoDecoders: Boolean,
    val secureOnly: Boolean,
    val preferHardwareAvc: Boolean,
)
