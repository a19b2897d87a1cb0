// Stands in for the Cronet-to-OkHttp upload body's read queue (the Cronet library is not served):
// the closed flag and the pending reads, each a Pair of the ByteBuffer to fill and the Future2 that
// is completed with a ReadEvent once it is filled.
package transfer;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public final class Queue2 {
    public final AtomicBoolean closed = new AtomicBoolean();
    public final BlockingQueue<Object> pending = new LinkedBlockingQueue<>();
}
