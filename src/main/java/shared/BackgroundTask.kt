package shared

/** The name the launcher callbacks build the dispatch task by. */
typealias BackgroundTask = app.dispatch.DispatchTask
