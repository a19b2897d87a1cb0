// Stands in for Guava's AbstractFuture.Failure (private there): the exception a future failed with.
package app.concurrent;

public final class FailureValue {
    public final Throwable exception;

    public FailureValue(Throwable exception) {
        this.exception = exception;
    }
}
