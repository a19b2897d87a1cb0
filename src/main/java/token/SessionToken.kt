package token

/**
 * The live chat poller's session: one fresh object per account change (DispatchedAction 24), compared by
 * identity so that a poll begun under an older session does not report (DispatchedAction 18).
 */
class SessionToken(@JvmField val value: String)
