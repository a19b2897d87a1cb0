package shared

/** The player's name for the app's event log. */
typealias Diagnostics = app.EventLog
