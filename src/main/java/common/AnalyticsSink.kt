package common

/** The app's SharedPreferences wrapper, under the name the settings files use for it. */
typealias AnalyticsSink = app.PrefsStore
