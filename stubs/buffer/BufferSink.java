// Stands in for the Cronet-to-OkHttp upload's body sink (the Cronet library is not served): each
// write fills the pending reads of the queue in turn and completes each filled read with READ_MORE.
package buffer;

import android.util.Pair;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.ByteBuffer;

import futures.Future2;
import okio.Buffer;
import okio.Sink;
import okio.Timeout;
import transfer.Queue2;
import transfer.ReadEvent;

public final class BufferSink implements Sink {
    private final Queue2 queue;

    public BufferSink(Queue2 queue) {
        this.queue = queue;
    }

    @Override
    public void write(Buffer source, long byteCount) throws IOException {
        while (byteCount > 0) {
            Pair read;
            try {
                read = (Pair) queue.pending.take();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new InterruptedIOException();
            }
            ByteBuffer target = (ByteBuffer) read.first;
            int count = (int) Math.min(byteCount, target.remaining());
            target.put(source.readByteArray(count));
            byteCount -= count;
            ((Future2) read.second).set(ReadEvent.READ_MORE);
        }
    }

    @Override
    public void flush() {}

    @Override
    public Timeout timeout() {
        return Timeout.NONE;
    }

    @Override
    public void close() {}
}
