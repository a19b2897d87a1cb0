/*
 * Receives system broadcasts and routes each one to a single target whose type depends on kind: a
 * car connection monitor, a media session bridge, a state watcher, an async dispatcher, a proxy
 * change listener or, for any other kind, a seek controller that rebuilds its audio capabilities.
 * The receiver keeps no state beyond kind and target. Every branch casts target, so a kind paired
 * with the wrong target type fails with ClassCastException at the first broadcast it receives.
 */
package app.dispatch2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.os.Looper;
import android.view.KeyEvent;

import app.audio.CarDisconnectHandler;
import app.compat.ControllerWrapper;
import app.compat.SessionWrapper;
import app.media.CallbackRunnable;
import app.model.PlaybackAttributes;
import app.support.AppHelpers;
import app.ui.StateWatcher;
import app.util.AsyncDispatcher;


import java.util.List;
import java.util.Objects;

import org.chromium.net.ProxyChangeListener;

/** Broadcast receiver whose reaction is selected by kind; target is the object it forwards to. */
public final class ActionReceiver extends BroadcastReceiver {
    /**
     * Selects the branch in onReceive; values 0 to 4 are handled explicitly and every other value
     * falls through to the audio capability branch.
     */
    public final int kind;
    public final Object target;

    public ActionReceiver(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (kind) {
            case 0: {
                CarConnectionMonitor monitor = (CarConnectionMonitor) target;
                // The broadcast only queues a DispatchRunnable of kind 2 on the monitor's
                // executor; nothing is read from the intent itself.
                monitor.executor.execute(new DispatchRunnable(monitor, 2));
                return;
            }
            case 1:
                // Intents with any other action are ignored, and a media button intent that yields
                // no key event is dropped as well.
                if (Objects.equals(intent.getAction(), "android.intent.action.MEDIA_BUTTON")) {
                    KeyEvent keyEvent = AppHelpers.getKeyEvent(intent);
                    if (keyEvent != null) {
                        ((ControllerWrapper) ((SessionWrapper) ((MediaSessionBridge) target).session.impl).delegate)
                                .controller.dispatchMediaButtonEvent(keyEvent);
                    }
                }
                return;
            case 2:
                ((StateWatcher) target).onStateChanged();
                return;
            case 3:
                ((AsyncDispatcher) target).executor.execute(new CallbackRunnable(13, this, context));
                return;
            case 4:
                if (intent.getAction().equals("android.intent.action.PROXY_CHANGE")) {
                    ProxyChangeListener listener = (ProxyChangeListener) target;
                    CallbackRunnable update = new CallbackRunnable(19, listener, intent);
                    // Run directly on the listener's own looper, otherwise hand over to its handler.
                    if (listener.mLooper == Looper.myLooper()) {
                        update.run();
                    } else {
                        listener.mHandler.post(update);
                    }
                }
                return;
            default: {
                PlayerSeekController controller = (PlayerSeekController) target;
                // The sticky broadcast replayed when the receiver is registered is skipped, so
                // capabilities are rebuilt only from broadcasts that arrive later.
                if (!isInitialStickyBroadcast()) {
                    List list = controller.getSupportedChannelMasks();
                    controller.setAudioCapabilities(CarDisconnectHandler.fromBroadcast(
                            context, intent, (PlaybackAttributes) controller.seekTask,
                            (AudioDeviceInfo) controller.commitTask, list));
                }
                return;
            }
        }
    }

    /**
     * Shortcut for the proxy change branch, equivalent to calling the general constructor with
     * kind 4.
     */
    public ActionReceiver(ProxyChangeListener target) {
        kind = 4;
        this.target = target;
    }
}
