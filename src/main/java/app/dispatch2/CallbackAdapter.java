/*
 * Bundles three references with a kind, so a single object can act as a future mapper, a script
 * callback, an action, a consumer or a track factory, with each interface method casting the
 * references to the types it needs. Only apply consults kind; every other method always reads the
 * references in one fixed way, so an instance is meaningful only for the interface it was built
 * for.
 */
package app.dispatch2;

import android.os.Handler;

import com.google.common.collect.ImmutableList;
import app.dispatch.SessionCallback;
import io.reactivex.functions.Action;
import kotlin.Unit;
import app.lang.ResultBox;
import app.media.EventData;
import app.media.MediaFormat2;
import app.media.SourceEventListener;
import app.model.Buffer;
import app.socket.FutureMapper;
import app.socket.FutureTask2;
import app.socket.SettableResult;
import app.tracks.SelectionParams;
import app.tracks.TrackEntry;
import app.tracks.TrackFactory;
import androidx.media3.common.util.Consumer;
import app.util.Tag;

import com.eclipsesource.v8.JavaVoidCallback;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.dortevo.youtubeapi.app.potokennp2.generators.PoTokenV8;

import dev.prilaria.tv.account.SignInResultHandler;
import dev.prilaria.tv.content.youtube.AccountSource;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class CallbackAdapter implements FutureMapper, JavaVoidCallback, Action, Consumer, TrackFactory {
    /**
     * Read only by apply: 0 sends a session request, and any other value runs a media items
     * command.
     */
    public final int kind;
    public final Object ref0;
    public final Object ref1;
    public final Object ref2;

    public CallbackAdapter(Object ref0, Object ref1, Object ref2, int kind) {
        this.kind = kind;
        this.ref0 = ref0;
        this.ref1 = ref1;
        this.ref2 = ref2;
    }

    /**
     * Forwards a source event to the listener passed in, using the index from the ListenerEntry in
     * ref0 together with the format and the event data.
     */
    @Override
    public final void accept(Object obj) {
        ((SourceEventListener) obj).onEvent(((ListenerEntry) this.ref0).index, (MediaFormat2) this.ref1, (EventData) this.ref2);
    }

    /**
     * Both branches create a fresh SettableResult, wrap the work in a runnable tied to the
     * caller's token, and post it with a status of code 0 on the dispatcher's handler, then return
     * the result right away.
     */
    @Override
    public final FutureTask2 apply(Object obj) {
        switch (kind) {
            case 0: {
                ClickDispatcher clickDispatcher = (ClickDispatcher) this.ref0;
                BinderToken token = (BinderToken) this.ref1;
                SessionCallback callback = (SessionCallback) this.ref2;
                SessionRequest request = (SessionRequest) obj;
                Handler handler = clickDispatcher.handler;
                Runnable task = () -> { if (!clickDispatcher.isReleased()) request.submit(clickDispatcher.instance); };
                Runnable runnable = task;
                StatusResult status = new StatusResult(0);
                String label = Tag.label;
                SettableResult result = new SettableResult();
                Tag.runOnHandler(handler, () -> { runnable.run(); result.set(status); });
                return result;
            }
            default: {
                ClickDispatcher clickDispatcher2 = (ClickDispatcher) this.ref0;
                BinderToken token2 = (BinderToken) this.ref1;
                MediaItemsCommand command = (MediaItemsCommand) this.ref2;
                List list = (List) obj;
                Handler handler2 = clickDispatcher2.handler;
                // The inner task is kind 2 of this package's DispatchTask, which skips the command
                // once the dispatcher is released.
                DispatchTask task2 = new DispatchTask(clickDispatcher2, command, token2, list, 2);
                Runnable runnable2 = task2;
                StatusResult status2 = new StatusResult(0);
                String label2 = Tag.label;
                SettableResult result2 = new SettableResult();
                Tag.runOnHandler(handler2, () -> { runnable2.run(); result2.set(status2); });
                return result2;
            }
        }
    }

    @Override
    public final ImmutableList buildSampleQueue(int groupIndex, Buffer rawBuffer, int[] flags) {
        SelectionParams params = (SelectionParams) this.ref0;
        String name = (String) this.ref1;
        String extraName = (String) this.ref2;

        ImmutableList.Builder builder = ImmutableList.builder();
        // Builds one entry per track in the buffer, so flags needs at least rawBuffer.length
        // elements; each entry keeps its own track index plus the shared group index, selection
        // params and names.
        for (int trackIndex = 0; trackIndex < rawBuffer.length; trackIndex++) {
            builder.add(new TrackEntry(groupIndex, rawBuffer, trackIndex, params, flags[trackIndex], name, extraName));
        }
        return builder.build();
    }

    @Override
    public final void invoke(V8Object v8Object, V8Array v8Array) {
        PoTokenV8.i((AtomicInteger) this.ref0, (ConcurrentHashMap) this.ref1, (PoTokenV8) this.ref2, v8Object, v8Array);
    }

    @Override
    public final void run() {
        SignInResultHandler resultHandler = (SignInResultHandler) this.ref0;
        AtomicBoolean pending = (AtomicBoolean) this.ref1;
        AccountSource session = (AccountSource) this.ref2;
        // getAndSet(false) lets only the first run end the pending pairing; later runs skip that
        // step, but every run still reports an empty success to the result handler.
        if (pending.getAndSet(false)) {
            session.endPending();
        }
        resultHandler.invoke(ResultBox.success(Unit.INSTANCE));
    }
}
