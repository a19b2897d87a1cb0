// Guava's AbstractFuture as the session copies settle it by hand (set and setException).
package app.socket;

public class CompletableResult extends FutureTask2 {
}
