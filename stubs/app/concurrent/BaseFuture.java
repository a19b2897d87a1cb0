// Stands in for Guava's AbstractFuture internals (ATOMIC_HELPER.casValue and complete) as the
// session copy calls them: installs a failure only while the future holds no value.
package app.concurrent;

public final class BaseFuture {
    public static final Helper helper = new Helper();

    private BaseFuture() {
    }

    /** setException already completes the future and runs its listeners. */
    public static void complete(ResultFuture future) {
    }

    public static final class Helper {
        public boolean compareAndSetValue(ResultFuture future, Object expect, Object update) {
            if (expect != null || future.isDone()) return false;
            return future.setException(((FailureValue) update).exception);
        }
    }
}
