package shared

/** The prefix that marks an account's launcher rows: the account id, or "guest", and a line break. */
fun accountKey(accountId: String?): String = (accountId ?: "guest") + "\n"
