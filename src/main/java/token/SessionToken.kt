package token

/** One live-chat polling session for the account [value]; a new session is a new object, so work is matched to it by identity. */
class SessionToken(@JvmField val value: String)
