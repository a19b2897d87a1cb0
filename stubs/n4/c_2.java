// Thin type under the shortened name for JsonPath's public InvalidPathException, with the argument
// orders the compiler copy in PathParser calls.
package n4;

import com.jayway.jsonpath.InvalidPathException;

public class c_2 extends InvalidPathException {
    public c_2(String message, int unused) {
        super(message);
    }

    public c_2(int unused, String message, Throwable cause) {
        super(message, cause);
    }

    public c_2(Throwable cause, int unused) {
        super(cause);
    }
}
