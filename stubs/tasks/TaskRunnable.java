// Stands in for the runnable androidx.core's RequestExecutor.ReplyRunnable posts: hands the result
// to the consumer on the handler's thread.
package tasks;

import androidx.core.util.Consumer;

public final class TaskRunnable implements Runnable {
    private final Consumer<Object> consumer;
    private final Object result;

    @SuppressWarnings("unchecked")
    public TaskRunnable(int kind, Object consumer, Object result) {
        this.consumer = (Consumer<Object>) consumer;
        this.result = result;
    }

    @Override
    public void run() {
        consumer.accept(result);
    }
}
