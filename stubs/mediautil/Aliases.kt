// MultiTypeCallback's names for media3's public Consumer and for Runnable.
package mediautil

typealias Consumer = androidx.media3.common.util.Consumer<Any>
typealias RunnableTask = java.lang.Runnable
typealias ListenerEvent = androidx.media3.common.util.ListenerSet.Event<Any>
