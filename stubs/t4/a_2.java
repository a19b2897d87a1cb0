// Thin type under the shortened name for the check and future helpers that media3 and Guava offer
// publicly: r and i check state and arguments, h and f check an argument with a message, K chains a
// future through an async function.
package t4;

import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

public final class a_2 {
    private a_2() {
    }

    public static void r(boolean expression) {
        Preconditions.checkState(expression);
    }

    public static void i(boolean expression) {
        Preconditions.checkArgument(expression);
    }

    public static void h(String message, boolean expression) {
        Preconditions.checkArgument(expression, message);
    }

    public static void f(Object value, String template, boolean expression) {
        Preconditions.checkArgument(expression, template, value);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static ListenableFuture K(ListenableFuture future, AsyncFunction function) {
        return Futures.transformAsync(future, function, MoreExecutors.directExecutor());
    }
}
