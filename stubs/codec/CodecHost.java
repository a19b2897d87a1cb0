// Stands in for the media3 codec job MultiTypeCallback's runnable runs: process with the host's
// config, its result published through resultRef.
package codec;

import java.util.concurrent.atomic.AtomicReference;

public abstract class CodecHost {
    public final AtomicReference<Object> resultRef = new AtomicReference<>();
    public Object config;

    public abstract Object process(Object consumer, Object config, int flags);
}
