/*
 * Serves several unrelated roles chosen by constructor, with the meaning of lock, value, thread
 * and refCount set by kind. The int constructor with a kind other than 3 gives a reference-counted
 * holder for a shared playback Looper. Kind 3 gives a lock-guarded list of recent keys. The Owner
 * constructor keeps a listener set, and kinds 1 and 4 only carry data. Methods cast the fields to
 * the types their role expects, so calling one on the wrong kind throws ClassCastException.
 */
package dev.prilaria.tv.content;

import android.os.HandlerThread;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

public final class LooperHolder {
    public final int kind;
    public final Object lock;
    public Object value;
    public Object thread;
    /**
     * For the looper role, this is the number of acquireLooper calls not yet matched by
     * releaseLooper.
     */
    public int refCount;

    public LooperHolder(Owner lock) {
        this.kind = 0;
        this.lock = lock;
        this.value = new LinkedHashSet<>();
    }

    public LooperHolder(int kind) {
        this.kind = kind;
        switch (kind) {
            case 3:
                this.lock = new ReentrantLock();
                this.value = new ConcurrentHashMap<>();
                this.thread = new LinkedList<>();
                this.refCount = 400;
                return;
            default:
                this.lock = new Object();
                this.value = null;
                this.thread = null;
                this.refCount = 0;
                return;
        }
    }

    public LooperHolder(int type, String lock, int refCount, ArrayList list, byte[] thread) {
        this.kind = 4;
        this.lock = lock;
        this.refCount = refCount;
        this.value = list == null ? Collections.EMPTY_LIST : Collections.unmodifiableList(list);
        this.thread = thread;
    }

    public LooperHolder(UUID lock, int refCount, byte[] value, UUID[] thread) {
        this.kind = 1;
        this.lock = lock;
        this.refCount = refCount;
        this.value = value;
        this.thread = thread;
    }

    /**
     * Every call must be matched by one releaseLooper. For example, two acquires share one thread,
     * and that thread quits only after the second release.
     */
    public Looper acquireLooper() {
        Looper looper;
        synchronized (this.lock) {
            // The playback thread is created lazily on first use
            if ((Looper)this.value == null) {
                androidx.media3.common.util.Assertions.checkState(this.refCount == 0 && (HandlerThread)this.thread == null);
                final HandlerThread handlerThread = new HandlerThread("ExoPlayer:Playback", -16);
                this.thread = handlerThread;
                // Started before getLooper, which returns null for a thread that is not yet alive
                // and otherwise waits until its looper is ready.
                handlerThread.start();
                this.value = ((HandlerThread)this.thread).getLooper();
            }
            ++this.refCount;
            looper = (Looper)this.value;
        }
        return looper;
    }

    public void releaseLooper() {
        synchronized (this.lock) {
            androidx.media3.common.util.Assertions.checkState(this.refCount > 0);
            final int refCount = this.refCount - 1;
            this.refCount = refCount;
            if (refCount == 0) {
                final HandlerThread handlerThread = (HandlerThread)this.thread;
                if (handlerThread != null) {
                    handlerThread.quit();
                    // Clearing both fields lets the next acquireLooper start a fresh thread
                    // instead of reusing the quit one.
                    this.thread = null;
                    this.value = null;
                }
            }
        }
    }

    /**
     * Maps refCount 2 to 2048 and 3 to 512; any other count gives 0.
     */
    public int getFlags() {
        if (refCount != 2) {
            if (refCount != 3) {
                return 0;
            }
            return 512;
        }
        return 2048;
    }

    /**
     * Moves key to the front, adding it if absent, so this method never adds a duplicate. For
     * example, [a, b, c] marked with c becomes [c, a, b].
     */
    public void markRecent(String key) {
        final LinkedList recent = (LinkedList)this.thread;
        final ReentrantLock recentLock = (ReentrantLock)this.lock;
        recentLock.lock();
        try {
            recent.removeFirstOccurrence(key);
            recent.addFirst(key);
        } finally {
            recentLock.unlock();
        }
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 3:
                return ((ConcurrentHashMap)this.value).toString();
            default:
                return super.toString();
        }
    }
}
