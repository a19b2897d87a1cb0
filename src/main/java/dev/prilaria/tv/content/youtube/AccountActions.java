/*
 * Keeps the suppliers and the request executor used to send ActionsApi work, plus three values
 * obtained through lazy values. sendRequest reads a fresh id from tokenProvider on every call and puts
 * it, with the video, playlist and tracking flag, into a PlaylistMembershipTask that also holds
 * this instance. It then hands that task with the given habit to requestExecutor.runAsync and returns
 * its result.
 */
package dev.prilaria.tv.content.youtube;

import com.dortevo.youtubeapi.actions.ActionsApi;

import app.lifecycle.backpress.ComponentFactory;
import app.lifecycle.backpress.TaskDispatcher;
import dev.prilaria.tv.DispatchSupplier;
import kotlin.jvm.functions.Function1;

/**
 * Runs {@link ActionsApi} based tasks on a request executor.
 */
public final class AccountActions {

    /**
     * Parsed once at class load from "application/json"; if parsing throws
     * IllegalArgumentException, the field stays null.
     */
    public static final okhttp3.MediaType JSON_MEDIA_TYPE;

    public final DispatchSupplier tokenProvider;
    public final app.dispatch.ComponentHolder requestExecutor;
    public final DispatchSupplier headerProvider;
    public final r6.g_2 actionsApiLazy;
    public final r6.g_2 modelLazy;
    public final r6.g_2 serviceLazy;

    static {
        okhttp3.MediaType mediaType = null;
        try {
            mediaType = okhttp3.MediaType.get("application/json");
        } catch (IllegalArgumentException e) {}
        JSON_MEDIA_TYPE = mediaType;
    }

    public AccountActions(
            DispatchSupplier tokenProvider,
            app.dispatch.ComponentHolder requestExecutor,
            DispatchSupplier headerProvider
    ) {
        this.tokenProvider = tokenProvider;
        this.requestExecutor = requestExecutor;
        this.headerProvider = headerProvider;
        this.actionsApiLazy = new r6.g_2(new ComponentFactory(28));
        this.modelLazy = new r6.g_2(new ComponentFactory(29));
        // This is the only factory given this instance, so it can reach the fields assigned above.
        this.serviceLazy = new r6.g_2(new TaskDispatcher(15, this));
    }

    /** Builds a task with the supplied token and runs it on the request executor. */
    public final CancelFlag sendRequest(String videoId, String playlistId, boolean disableTracking, Function1 habit) {
        String id = (String) tokenProvider.get();
        PlaylistMembershipTask work = new PlaylistMembershipTask(id, disableTracking, videoId, playlistId, this);
        return requestExecutor.runAsync(habit, work);
    }

    public final ActionsApi getActionsApi() {
        return (ActionsApi) actionsApiLazy.getValue();
    }
}
