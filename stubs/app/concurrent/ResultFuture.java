// Stands in for Guava's AbstractFuture subclass the session copy completes by hand.
package app.concurrent;

import app.socket.FutureTask2;

public class ResultFuture extends FutureTask2 {
}
