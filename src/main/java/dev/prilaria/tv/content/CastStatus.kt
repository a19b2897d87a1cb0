package dev.prilaria.tv.content

/** The phone-cast status under the name some callers use. */
typealias CastStatus = PhoneCastStatus
