/*
 * Runs one deferred action on a single target object, chosen by the type code given at
 * construction; any code outside 0 to 18 runs the last action. Each case casts target to the class
 * it expects, so a type and target built together must match, or run throws ClassCastException.
 * Cases 11 and 13 hand off to the private updateNetworkState and deliverMessage helpers, which
 * read target in the same way. Several cases lock a shared object, or check the current thread or
 * looper, and do nothing when the check fails.
 */
package dev.prilaria.tv.shell;

import app.dispatch.i0_2;

import okhttp3.Call;

import android.content.Context;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.ExoPlaybackException;
import androidx.media3.exoplayer.Renderer;
import androidx.media3.exoplayer.analytics.AnalyticsListener;

import com.dortevo.youtubeapi.channelgroups.ChannelGroupServiceImpl;
import com.dortevo.youtubeapi.playlistgroups.PlaylistGroupServiceImpl;

import app.dispatch2.PlayerSeekController;
import dev.prilaria.tv.ui.TabBar;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import l1.p_2;
import l1.w_2;

import m1.u_2;

import org.chromium.net.impl.CronetUrlRequest;

import p1.t_2;
import p1.z_2;

import r0.q_2;
import r0.s_2;

import v0.b1_2;

import x0.o0_2;

// Runs one of several deferred actions, selected by type.
public final class TaskRunnable implements Runnable {

    public final int type;
    public final Object target;

    public TaskRunnable(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                NavRail.refreshExpanded((NavRail) target);
                return;

            case 1:
                TabBar bar = (TabBar) target;
                // A null rect leaves displayedRect unchanged and skips the redraw.
                RectF displayed = bar.computeSelectedRect();
                if (displayed != null) {
                    bar.displayedRect.set(displayed);
                    bar.invalidate();
                }
                return;

            case 2:
                e1.f_2 latch = (e1.f_2) target;
                Object lock = latch.a;
                // The decrement and the check both happen under latch.a, so two concurrent runs
                // cannot see the same count, and once m is set the count is frozen. Starting from
                // l=1, the count reaches 0 and a() runs. Starting from l=0, it drops to -1 and c
                // receives an IllegalStateException. Above 1, the count only decrements.
                synchronized (lock) {
                    if (!latch.m) {
                        long count = latch.l - 1L;
                        latch.l = count;
                        if (count <= 0L) {
                            if (count < 0L) {
                                latch.c(new IllegalStateException());
                            } else {
                                latch.a();
                            }
                        }
                    }
                }
                return;

            case 3:
                Map requests = ((f4.c_2) target).l;
                Iterator iterator = requests.entrySet().iterator();
                // Entries are removed through the iterator, which keeps the loop valid during
                // deletion. Each entry whose key has l.n set is removed before c() is called on
                // its request.
                while (iterator.hasNext()) {
                    try {
                        Map.Entry entry = (Map.Entry) iterator.next();
                        if (((Call) entry.getKey()).isCanceled()) {
                            iterator.remove();
                            ((CronetUrlRequest) entry.getValue()).c();
                        }
                    } catch (RuntimeException exception) {
                        // A RuntimeException from one entry is logged, and the loop goes on to the
                        // remaining entries.
                        Log.w("CronetInterceptor", "Unable to propagate cancellation status", exception);
                    }
                }
                return;

            case 4:
                j1.k_2 task = (j1.k_2) target;
                Renderer[] renderers = (Renderer[]) task.l.k;
                for (Renderer renderer : renderers) {
                    // Each renderer must be disabled (state 0), checked through checkState, before
                    // it is released. task.m.g() and task.n.c() run only after every one is handled.
                    Assertions.checkState(renderer.getState() == 0);
                    renderer.release();
                }
                task.m.g();
                task.n.c();
                return;

            case 5:
                ChannelGroupServiceImpl.a((ChannelGroupServiceImpl) target);
                return;

            case 6:
                p_2 selector = (p_2) target;
                // Acts only when f.A0 is set, the platform is API 32 or newer, h exists with k
                // set, and a is non-null; in that case a.c receives null.
                if (selector.f.A0 && Build.VERSION.SDK_INT >= 32) {
                    i0_2 sessionState = selector.h;
                    if (sessionState != null && sessionState.k) {
                        w_2 tunnelingSurface = selector.a;
                        if (tunnelingSurface != null) {
                            tunnelingSurface.c(null);
                        }
                    }
                }
                return;

            case 7:
                p0.b_2 holder = (p0.b_2) target;
                // C1(3, false) is called only while holder.c.k is true.
                if (holder.c.k) {
                    holder.a.k.C1(3, false);
                }
                return;

            case 8:
                ((p1.d_2) target).i.u();
                return;

            case 9:
                ((t_2) target).m--;
                return;

            case 10:
                z_2 vsync = (z_2) target;
                // Posts the z_2 object itself back through postVsyncCallback on its a.
                vsync.a.postVsyncCallback(vsync);
                return;

            case 11:
                updateNetworkState();
                return;

            case 12:
                // ExoPlayerImpl's audio-session regeneration read that class's private state, which
                // the public ExoPlayer does not offer; the branch is left out (see README).
                return;

            case 13:
                deliverMessage();
                return;

            case 14:
                PlaylistGroupServiceImpl.d((PlaylistGroupServiceImpl) target);
                return;

            case 15:
                ((l2.e) target).getClass();
                return;

            case 16:
                w0.f_2 videoRenderer = (w0.f_2) target;
                AnalyticsListener.EventTime eventTime = videoRenderer.R();
                videoRenderer.W(eventTime, 1028,
                        new v3.a_2(eventTime, 29));
                videoRenderer.f.d();
                return;

            case 17:
                ((PlayerSeekController) target).refreshAudioCapabilities();
                return;

            case 18:
                q_2 dispatcher = (q_2) target;
                dispatcher.getClass();
                // A call from any thread other than dispatcher.a does nothing.
                if (Thread.currentThread() == dispatcher.a) {
                    dispatcher.e(-1, new w0.d_2(24));
                }
                return;

            default:
                x0.k0_2 timer = (x0.k0_2) target;
                // Once d0_2 reaches 300000, the player's j1 flag is set and d0_2 restarts at 0. At
                // 299999, nothing changes.
                if (timer.d0_2 >= 300000L) {
                    o0_2 player = (o0_2) timer.n_3.k;
                    player.j1 = true;
                    timer.d0_2 = 0L;
                }
                return;
        }
    }

    /**
     * Always builds a type 13 runnable whose target is message.
     */
    public TaskRunnable(v0.f0_2 host, b1_2 message) {
        this.type = 13;
        this.target = message;
    }

    private final void updateNetworkState() {
        s_2 networkMonitor = (s_2) target;
        m1.h_2 networkHolder = (m1.h_2) networkMonitor.a.get();
        // A null holder from networkMonitor.a.get() ends the update without any change.
        if (networkHolder != null) {
            int currentLevel = networkMonitor.c.b();
            m1.i_2 networkState = networkHolder.a;
            synchronized (networkState) {
                int storedLevel = networkState.o;
                // The update goes ahead only when o is 0 or f is set.
                if (storedLevel == 0 || networkState.f) {
                    // An unchanged level returns early only once p is known, so the first call
                    // still resolves p.
                    if (storedLevel == currentLevel && networkState.p != null) {
                        return;
                    }
                    networkState.o = currentLevel;
                    // Levels 1, 0 and 8 are recorded in o but stop before any estimate or reset.
                    if (currentLevel == 1 || currentLevel == 0 || currentLevel == 8) {
                        return;
                    }
                    // p is resolved once and then reused. The telephony network country is
                    // preferred when the context, the service and a non-empty ISO code all exist;
                    // otherwise the default locale's country is used. Either value goes through
                    // p0.h_2.A.
                    if (networkState.p == null) {
                        Context context = networkState.b;
                        String deviceDebugInfo = Util.DEVICE_DEBUG_INFO;
                        String resolvedCountryCode;
                        TelephonyManager telephonyManager;
                        String networkCountryIso;
                        if (context != null
                                && (telephonyManager = (TelephonyManager) context.getSystemService("phone")) != null
                                && !TextUtils.isEmpty(networkCountryIso = telephonyManager.getNetworkCountryIso())) {
                            resolvedCountryCode = p0.h_2.A(networkCountryIso);
                        } else {
                            resolvedCountryCode = p0.h_2.A(
                                    Locale.getDefault().getCountry());
                        }

                        networkState.p = resolvedCountryCode;
                    }

                    networkState.m = networkState.e(currentLevel);
                    networkState.e.getClass();
                    long nowMs = SystemClock.elapsedRealtime();
                    int sampleLatencyMs = 0;
                    // The gap since i counts only when h is positive. Example: h=3, i=1000 and
                    // now=1500 give 500, while h=0 gives 0.
                    if (networkState.h > 0) {
                        sampleLatencyMs = (int) (nowMs - networkState.i);
                    }
                    networkState.g(networkState.j, networkState.m,
                            sampleLatencyMs);
                    // The timestamp and counters restart after g is called, so the next sample is
                    // measured from this change.
                    networkState.i = nowMs;
                    networkState.j = 0L;
                    networkState.l = 0L;
                    networkState.k = 0L;
                    // The sample buffer is emptied, and its c, d and e fields are reset, with c
                    // set to -1.
                    u_2 sampleBuffer = networkState.g;
                    sampleBuffer.a.clear();
                    sampleBuffer.c = -1;
                    sampleBuffer.d = 0;
                    sampleBuffer.e = 0;
                }
            }
        }
    }

    private final void deliverMessage() {
        b1_2 message = (b1_2) target;
        try {
            // The empty block acquires and releases the monitor of message. This gives this thread
            // a happens-before edge with any earlier release of that lock by another thread.
            synchronized (message) {
            }

            try {
                message.a.c(message.c, message.d);
            } finally {
                // a(true) runs whether or not c throws.
                message.a(true);
            }
        } catch (ExoPlaybackException error) {
            androidx.media3.common.util.Log.e("ExoPlayerImplInternal",
                    "Unexpected error delivering message on external thread.", error);
            // An ExoPlaybackException is logged and rethrown unchecked, after a(true) has already run.
            throw new RuntimeException(error);
        }
    }
}
