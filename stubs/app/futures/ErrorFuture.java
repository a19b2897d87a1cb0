// Stands in for Guava's failed future as the future copies build it.
package app.futures;

public final class ErrorFuture extends FutureTask2 {
}
