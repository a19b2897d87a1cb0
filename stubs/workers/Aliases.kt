// DeferredTask's names for the callable and consumer of androidx.core's RequestExecutor.ReplyRunnable
// copy: java.util.concurrent.Callable and androidx.core's Consumer.
package workers

typealias ResultCallable = java.util.concurrent.Callable<*>
typealias ResultConsumer = androidx.core.util.Consumer<Any?>
