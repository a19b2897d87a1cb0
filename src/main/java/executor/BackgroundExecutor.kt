package executor

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** The shared pool that background lookups are submitted to; callers wait on their FutureTask. */
object BackgroundExecutor : ExecutorService by Executors.newCachedThreadPool()
