/*
 * Callable whose kind picks both the job and the type the payload must have, so a mismatched
 * payload fails with ClassCastException. Kind 0 runs a Supplier, and kind 1 writes a Manager's
 * body into its queue and signals end of body. Kind 2 passes a File to ChannelGroupServiceImpl.d,
 * and kind 3 and every other kind build an MPD stream from one of two format-info types.
 */
package dev.prilaria.tv.content.youtube;

import android.util.Pair;

import com.dortevo.youtubeapi.channelgroups.ChannelGroupServiceImpl;
import com.dortevo.youtubeapi.innertube.impl.MediaItemFormatInfoImpl;
import com.dortevo.youtubeapi.service.data.YouTubeMediaItemFormatInfo;

import buffer.BufferSink;
import kotlin.Unit;
import okio.BufferedSink;
import okio.Okio;
import kotlin.jvm.functions.Function0;
import futures.Future2;
import transfer.Manager;
import transfer.Queue2;
import transfer.ReadEvent;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * Callable that runs one of several tasks selected by {@code kind}.
 */
public final class TaskCallable implements Callable {

    public final int kind;
    public final Object payload;

    public TaskCallable(final int kind, final Object payload) {
        this.kind   = kind;
        this.payload = payload;
    }

    @Override
    public final Object call() throws IOException {
        switch (kind) {
            case 0: {
                final Function0 cb = ((Function0) payload);
                cb.invoke();
                // Returns Unit rather than the supplier's own value.
                return Unit.INSTANCE; }
            case 1: {
                Manager responseBody     = (Manager) payload;
                final Queue2 readFuture   = responseBody.queue;
                final BufferedSink sink    = Okio.buffer(new BufferSink(readFuture));

                responseBody.body.writeTo(sink);
                // Flushing before the closed flag is set pushes every written byte to the queue
                // before end of body is signalled.
                sink.flush();
                // getAndSet(true) lets only the first caller through; a second call on the same
                // queue throws IllegalStateException.
                if (readFuture.closed.getAndSet(true)) {
                    throw new IllegalStateException("Already closed");
                } else {
                    Pair pair;
                    try {
                        // Waits for a queued Pair; its second element is the Future2 that gets
                        // completed with END_OF_BODY.
                        pair = (Pair) readFuture.pending.take();
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag before turning the interruption into an
                        // IOException, so callers can still see it.
                        Thread.currentThread().interrupt();
                        throw new IOException("Interrupted while waiting for a read to finish!");
                    }

                    ((Future2) pair.second).set(ReadEvent.END_OF_BODY);
                    // Kind 1 returns null, unlike kind 0, which returns Unit.
                    return null; } }
            case 2: {
                final File dir = ((File) payload);
                return ChannelGroupServiceImpl.d(dir); }
            case 3: {
                final MediaItemFormatInfoImpl fi2 = ((MediaItemFormatInfoImpl) payload);
                return fi2.createMpdStream(); }
            default: {
                final YouTubeMediaItemFormatInfo fi1 = ((YouTubeMediaItemFormatInfo) payload);
                return fi1.createMpdStream(); }
        }
    }
}
