package dev.prilaria.tv.update

/** Update state waiting for the permission to install [release]. */
data class Permission(val release: ReleaseInfo) : UpdateState
