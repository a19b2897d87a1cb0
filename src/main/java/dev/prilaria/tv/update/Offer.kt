package dev.prilaria.tv.update

/** Update state offering [release]; [auto] marks an offer that was not requested by the user. */
data class Offer(val release: ReleaseInfo, val auto: Boolean) : UpdateState
