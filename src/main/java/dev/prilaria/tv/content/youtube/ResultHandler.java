/*
 * Handles the two steps of a request for a LiveChatPoller and reports to its player. Mode 0
 * takes a channel id and either sends a FilterOptions built from fixed arguments or starts a
 * mode-1 request, keeping the call in currentCall. Mode 1 sends each PageUpdate item to the player
 * and reposts pollTask, so polling continues until the token is null or the controller is
 * cancelled. Both modes send an unavailable error once the session is no longer current.
 */
package dev.prilaria.tv.content.youtube;

import android.os.Handler;

import app.errors.ResultFactory;
import app.lang.ResultBox;
import app.lang.ResultParts;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import dev.prilaria.tv.ActionLambda2;
import dev.prilaria.tv.content.FilterOptions;

/**
 * Callback that forwards a result to the controller's player. Mode 0 handles a string result,
 * either reporting an empty result or starting a follow-up request; mode 1 handles a
 * {@link PageUpdate} and schedules the next poll.
 */
public final class ResultHandler implements Function1 {
    public final int mode;
    public final LiveChatPoller controller;
    public final ResponseBuilder requestHolder;

    public ResultHandler(LiveChatPoller controller, ResponseBuilder requestHolder, int mode) {
        this.mode = mode;
        this.controller = controller;
        this.requestHolder = requestHolder;
    }

    @Override
    public final Object invoke(Object result) {
        switch (mode) {
        case 0:
            invoke0(result);
            break;
        default:
            invoke1(result);
            break;
        }
        // Returns Unit in both modes; results reach the player only through callback.invoke.
        return Unit.INSTANCE;
    }

    private void invoke0(Object result) {
        LiveChatPoller controller = this.controller;
        boolean current = controller.isSessionCurrent();
        Function1 callback = controller.getPlayer();
        // Checked before the result is looked at, so a stale session gets the unavailable error
        // even when the request succeeded.
        if (!current) {
            Object stale = ResultFactory.failure(ResponseBuilder.unavailableError(requestHolder));
            callback.invoke(stale);
        } else {
            Object instanceResult = ResultParts.value(result);
            // When the result holds a Throwable, that Throwable goes to the player; only a null
            // return lets the value be used as a String.
            Throwable failure = ResultParts.exception(result);
            if (failure == null) {
                String channelId = (String) instanceResult;
                // A blank id ends the chain here with a fixed FilterOptions and starts
                // no follow-up request.
                if (StringsKt.isBlank(channelId)) {
                    FilterOptions empty = new FilterOptions(CollectionsKt.emptyList(), null, false, 10);
                    callback.invoke(ResultBox.success(empty));
                } else {
                    ResponseBuilder holder = controller.getChatHost();

                    // The follow-up handler is given chatHost rather than this handler's
                    // requestHolder, so its handler and executor come from chatHost.
                    ResultHandler handler = new ResultHandler(controller, holder, 1);

                    ActionLambda2 factory = new ActionLambda2(controller, channelId, holder, 11);

                    app.dispatch.ComponentHolder runner = holder.requestExecutor;

                    controller.setCurrentCall(runner.runAsync(handler, factory));
                }
            } else {
                Object error = ResultFactory.failure(failure);
                callback.invoke(error);
            }
        }
    }

    private void invoke1(Object result) {
        LiveChatPoller controller = this.controller;
        boolean current = controller.isSessionCurrent();
        Function1 callback = controller.getPlayer();
        ResponseBuilder holder = requestHolder;
        if (!current) {
            Object stale = ResultFactory.failure(ResponseBuilder.unavailableError(holder));
            callback.invoke(stale);
        } else {
            Object value = ResultParts.value(result);
            Throwable failure = ResultParts.exception(result);
            if (failure == null) {
                PageUpdate update = (PageUpdate) value;
                FilterOptions item = update.item;
                callback.invoke(ResultBox.success(item));
                // The token is saved even after cancellation; only the repost is skipped. Example:
                // token "t1" with delayMs 3000 posts pollTask about 3 s later, while a null token
                // stops the loop.
                controller.setPendingContinuation(update.token);
                boolean cancelled = controller.getCancelled().get();
                if (!cancelled && controller.getPendingContinuation() != null) {
                    Handler pollHandler = holder.handler;
                    Runnable pollTask = controller.getPollTask();
                    long delayMs = update.delayMs;
                    pollHandler.postDelayed(pollTask, delayMs);
                }
            } else {
                Object error = ResultFactory.failure(failure);
                callback.invoke(error);
            }
        }
    }
}
