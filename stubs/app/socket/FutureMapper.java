// Guava's AsyncFunction under the name the session copies implement: maps a value to a future.
package app.socket;

import com.google.common.util.concurrent.AsyncFunction;

public interface FutureMapper extends AsyncFunction<Object, Object> {
}
