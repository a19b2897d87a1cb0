package app.dispatch

/** BranchLambda's name for a page stack's overlay host (kind 17 keeps it in extra). */
val ComponentHolder.host: Any? get() = extra
