// Stands in for okio's internal JVM logger (Okio.logger), which TimeoutTask's socket-timeout copy
// logs close failures to.
package m8;

import java.util.logging.Logger;

public final class o_2 {
    public static final Logger a = Logger.getLogger("okio.Okio");

    private o_2() {
    }
}
