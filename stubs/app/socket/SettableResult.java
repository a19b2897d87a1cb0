// Guava's SettableFuture under the name the session copies create: a future completed by hand.
package app.socket;

public class SettableResult extends CompletableResult {
}
