/*
 * Carries out deferred work selected by kind, with the four references cast to types that depend
 * on that kind. The branches complete a dispatch future or record its failure, build a media
 * session queue once every artwork request has finished, run or drop commands and lookups
 * depending on whether the dispatcher is released, settle the result of a consumer, react to a
 * lounge connection outcome, attach a resolved session pair to a cache entry, and fire a registry
 * handler when a filter matches. Stale connection tasks, stale lookups and released dispatchers
 * make the matching branch do nothing, so late callbacks leave no effect.
 */
package app.dispatch2;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import app.callbacks.ListenerEvent;
import app.collections.Cleanup;
import app.common.FutureHelpers;
import app.compat.DescriptionCompat;
import app.compat.MetadataCompat;
import app.compat.QueueItemCompat;
import app.concurrent.BaseFuture;
import app.concurrent.FailureValue;
import app.concurrent.ResultFuture;
import app.dispatch.PackageInfo;
import app.errors.NoBranchException;
import app.events.EventFilter;
import app.events.EventHandler;
import app.events.EventKey;
import app.events.EventRegistry;
import app.model.MediaItemInfo;
import app.model.MediaMetadataInfo;
import app.socket.CompletableResult;
import app.socket.FutureTask2;
import app.socket.ResultListener;
import app.socket.SettableResult;
import okhttp3.Call;
import app.tasks.PendingRequest;
import androidx.media3.common.util.Consumer;
import app.util.Log2;

import dev.prilaria.tv.content.CacheEntry2;
import dev.prilaria.tv.content.PairedSource;
import dev.prilaria.tv.content.ResolveAction;
import dev.prilaria.tv.content.youtube.ConnectionOutcome;
import dev.prilaria.tv.content.youtube.LookupOwner;
import dev.prilaria.tv.content.youtube.LoungeConnection;
import dev.prilaria.tv.content.youtube.LoungeConstants;
import dev.prilaria.tv.content.youtube.SessionPair;
import dev.prilaria.tv.content.youtube.YouTubeStreamSource;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

/** Runs one of several deferred actions selected by kind; the four references depend on kind. */
public final class DispatchTask implements Runnable {
    /**
     * Picks the branch in run; values 0 to 6 are handled explicitly and any other value is treated
     * as an event registry check.
     */
    public final int kind;
    public final Object subject;
    public final Object owner;
    public final Object argument;
    public final Object extra;

    /**
     * Convenience constructor for kind 3; unlike the general constructor, whose first parameter is
     * the owner, this one takes the record first and stores it as subject.
     */
    public DispatchTask(ClientRecord record, ClickDispatcher dispatcher, BinderToken token, LookupAttempts attempts) {
        kind = 3;
        this.subject = record;
        this.owner = dispatcher;
        argument = token;
        this.extra = attempts;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                ClickDispatcher dispatcher = (ClickDispatcher) owner;
                ResultFuture future = (ResultFuture) subject;
                BinderToken token = (BinderToken) argument;
                PackageInfo info = (PackageInfo) extra;
                try {
                    // A successful dispatch completes the future with its result; a
                    // RuntimeException is turned into a stored failure instead of escaping run.
                    future.set(dispatcher.dispatch(token, info));
                } catch (RuntimeException e) {
                    FailureValue failure = new FailureValue(e);
                    // The failure is installed only while the future still holds no value, so a
                    // future already completed or cancelled elsewhere keeps its outcome and
                    // completion is not signalled twice.
                    if (BaseFuture.helper.compareAndSetValue(future, null, failure)) {
                        BaseFuture.complete(future);
                    }
                }
                return;
            }
            case 1: {
                BitmapQueueLoader loader = (BitmapQueueLoader) owner;
                AtomicInteger completed = (AtomicInteger) subject;
                ArrayList items = (ArrayList) argument;
                ArrayList futures = (ArrayList) extra;
                // Build the queue only once every bitmap request has finished.
                if (completed.incrementAndGet() == items.size()) {
                    ArrayList queue = new ArrayList<>();
                    for (int i = 0; i < futures.size(); i++) {
                        FutureTask2 future = (FutureTask2) futures.get(i);
                        Bitmap bitmap;
                        load: {
                            // A null, cancelled or failed future leaves that item without artwork;
                            // failures are logged under the shared log lock but never stop the
                            // queue from being built.
                            if (future != null) {
                                Exception error;
                                try {
                                    bitmap = (Bitmap) FutureHelpers.getResult(future);
                                    break load;
                                } catch (CancellationException e) {
                                    error = e;
                                } catch (ExecutionException e) {
                                    error = e;
                                }
                                synchronized (Log2.lock) {
                                    Log2.log("Failed to get bitmap", error);
                                }
                            }
                            bitmap = null;
                        }
                        MediaItemInfo item = (MediaItemInfo) items.get(i);
                        int level = MediaConversions.level;
                        // An empty id is published as no media id at all.
                        String mediaId = item.id.equals("") ? null : item.id;
                        MediaMetadataInfo metadata = item.metadata;
                        Bitmap artwork = bitmap != null ? bitmap : null;
                        Bundle extras = metadata.extras;
                        CharSequence title = metadata.title;
                        CharSequence description = metadata.description;
                        CharSequence subtitle = metadata.subtitle;
                        AbstractCollection actionIds = metadata.browserActionIds;
                        Integer mediaType = metadata.mediaType;
                        Integer folderType = metadata.folderType;
                        // The metadata's bundle is copied before any key is added, so the item's
                        // own extras are not modified.
                        if (extras != null) {
                            extras = new Bundle(extras);
                        }
                        int hasFolderType;
                        // A folder type of -1 counts as absent, so no folder key is written for
                        // it.
                        if (folderType != null && folderType.intValue() != -1) {
                            hasFolderType = 1;
                        } else {
                            hasFolderType = 0;
                        }
                        int hasMediaType;
                        if (mediaType != null) {
                            hasMediaType = 1;
                        } else {
                            hasMediaType = 0;
                        }
                        // A bundle is created only when there is something to put in it; an item
                        // with no extras, no types and no browser actions keeps null extras.
                        if (hasFolderType != 0 || hasMediaType != 0) {
                            if (extras == null) {
                                extras = new Bundle();
                            }
                            if (hasFolderType != 0) {
                                extras.putLong("android.media.extra.BT_FOLDER_TYPE", MediaConversions.toFolderType(folderType));
                            }
                            if (hasMediaType != 0) {
                                extras.putLong("androidx.media3.session.EXTRAS_KEY_MEDIA_TYPE_COMPAT",
                                        mediaType.intValue());
                            }
                        }
                        // Browser action ids are copied into a new list under the custom action
                        // key.
                        if (!actionIds.isEmpty()) {
                            if (extras == null) {
                                extras = new Bundle();
                            }
                            extras.putStringArrayList("androidx.media.utils.extras.CUSTOM_BROWSER_ACTION_ID_LIST",
                                    new ArrayList<>(actionIds));
                        }
                        CharSequence displayTitle = metadata.displayTitle;
                        // Without an explicit display title, the title, subtitle and description
                        // slots are rebuilt from metadata; with one, the plain title is kept in
                        // extras so it still reaches the description.
                        if (displayTitle == null) {
                            // Fill up to three description lines from the first non-empty metadata values.
                            CharSequence[] texts = new CharSequence[3];
                            int filled = 0;
                            int keyIndex = 0;
                            // Keys are scanned in the preferred order and empty values are
                            // skipped; with keys title, artist, album, writer and an empty artist,
                            // the three lines become title, album and writer.
                            while (filled < 3) {
                                String[] keys = MetadataCompat.preferredDescriptionOrder;
                                if (keyIndex >= keys.length) {
                                    break;
                                }
                                int nextIndex = keyIndex + 1;
                                String key = keys[keyIndex];
                                CharSequence value;
                                switch (key) {
                                    case "android.media.metadata.ARTIST":
                                        value = metadata.artist;
                                        break;
                                    case "android.media.metadata.WRITER":
                                        value = metadata.writer;
                                        break;
                                    case "android.media.metadata.DISPLAY_SUBTITLE":
                                        value = subtitle;
                                        break;
                                    case "android.media.metadata.DISPLAY_DESCRIPTION":
                                        value = description;
                                        break;
                                    case "android.media.metadata.COMPOSER":
                                        value = metadata.composer;
                                        break;
                                    case "android.media.metadata.ALBUM":
                                        value = metadata.albumTitle;
                                        break;
                                    case "android.media.metadata.TITLE":
                                        value = title;
                                        break;
                                    case "android.media.metadata.ALBUM_ARTIST":
                                        value = metadata.albumArtist;
                                        break;
                                    // Author and any unlisted key contribute nothing, so they
                                    // never fill a slot.
                                    case "android.media.metadata.AUTHOR":
                                    default:
                                        value = null;
                                        break;
                                }
                                if (!TextUtils.isEmpty(value)) {
                                    texts[filled] = value;
                                    filled++;
                                }
                                keyIndex = nextIndex;
                            }
                            // Slots that were never filled stay null, so fewer than three
                            // non-empty values leave the later lines empty.
                            displayTitle = texts[0];
                            subtitle = texts[1];
                            description = texts[2];
                        } else {
                            if (extras == null) {
                                extras = new Bundle();
                            }
                            extras.putCharSequence("androidx.media3.mediadescriptioncompat.title", title);
                        }
                        Uri artworkUri = metadata.artworkUri;
                        Uri mediaUri = item.request.uri;
                        DescriptionCompat descriptionCompat = new DescriptionCompat(mediaId, displayTitle, subtitle,
                                description, artwork, artworkUri, extras, mediaUri);
                        // The queue id is the item's position in the list, so ids run 0, 1, 2 in
                        // queue order.
                        long queueId = i == -1 ? -1L : i;
                        queue.add(new QueueItemCompat(descriptionCompat, queueId));
                    }
                    // The whole queue is replaced in one call after the loop, never item by item.
                    MediaSessionBridge.setQueue(((MediaSessionBridge) loader.bridge).session, queue);
                }
                return;
            }
            case 2: {
                ClickDispatcher dispatcher = (ClickDispatcher) owner;
                MediaItemsCommand command = (MediaItemsCommand) subject;
                BinderToken token = (BinderToken) argument;
                List items = (List) extra;
                // After release the command is dropped silently; otherwise prepare runs first and
                // the command is executed against the dispatcher's instance.
                if (!dispatcher.isReleased()) {
                    dispatcher.prepare();
                    command.execute(dispatcher.instance, token, items);
                }
                return;
            }
            case 3: {
                ClientRecord record = (ClientRecord) subject;
                ClickDispatcher dispatcher = (ClickDispatcher) owner;
                BinderToken token = (BinderToken) argument;
                LookupAttempts attempts = (LookupAttempts) extra;
                // On release the token is removed from the record's pending set and the attempts
                // are released, so nothing stays tracked; otherwise the token is submitted and its
                // outcome is handled by a listener.
                if (dispatcher.isReleased()) {
                    record.pendingTokens.remove(token);
                    Cleanup.release(attempts);
                } else {
                    FutureTask2 future = dispatcher.submit(token);
                    PendingRequest request = new PendingRequest();
                    request.record = record;
                    request.token = token;
                    request.dispatcher = dispatcher;
                    request.attempts = attempts;
                    PostingExecutor executor = new PostingExecutor(2, record);
                    // The listener gets the submitted future plus one request object carrying
                    // record, token, dispatcher and attempts, and it runs through an executor
                    // built around the record.
                    future.addListener(new ResultListener(0, future, request), executor);
                }
                return;
            }
            case 4: {
                ClickDispatcher dispatcher = (ClickDispatcher) owner;
                CompletableResult result = (SettableResult) subject;
                Consumer consumer = (Consumer) argument;
                FutureTask2 future = (FutureTask2) extra;
                // Every path settles the result: null on release or success, and the thrown error
                // if the consumer fails.
                if (dispatcher.isReleased()) {
                    result.set(null);
                } else {
                    try {
                        consumer.accept(future);
                        result.set(null);
                    } catch (Throwable e) {
                        result.setException(e);
                    }
                }
                return;
            }
            case 5: {
                LoungeConnection connection = (LoungeConnection) owner;
                Call task = (Call) subject;
                ConnectionOutcome outcome = (ConnectionOutcome) argument;
                LoungeConstants constants = (LoungeConstants) extra;
                // Only the task still current on an active connection is handled; a stale task
                // from an earlier attempt does nothing.
                if (connection.isActive() && connection.getBackChannel() == task) {
                    connection.getActiveCalls().remove(task);
                    connection.setBackChannel(null);
                    // Outcome ordinal 0 posts the retry runnable after 350 ms, 1 reconnects, 2
                    // disconnects, and any other ordinal throws NoBranchException.
                    int ordinal = outcome.ordinal();
                    if (ordinal != 0) {
                        if (ordinal != 1) {
                            if (ordinal != 2) {
                                throw new NoBranchException(7);
                            }
                            connection.disconnect();
                        } else {
                            connection.reconnect();
                        }
                    } else {
                        constants.getHandler().postDelayed(connection.getRetryTask(), 350L);
                    }
                }
                return;
            }
            case 6: {
                YouTubeStreamSource source = (YouTubeStreamSource) owner;
                LookupOwner lookupOwner = (LookupOwner) subject;
                CacheEntry2 entry = (CacheEntry2) argument;
                SessionPair pair = (SessionPair) extra;
                // The pair is applied only while the lookup owner is still current and the entry
                // is active, has no result and no early pair yet, so a late or duplicate result is
                // ignored.
                if (source.isCurrent(lookupOwner)) {
                    if (entry.getActive() && entry.getValue() == null && entry.getPendingResult() == null) {
                        entry.setPendingResult(pair);
                        // Every paired source of the entry is told about the new pair through the
                        // owner's executor, each with a resolve action of kind 1.
                        for (PairedSource paired : new ArrayList<PairedSource>(entry.getWaiters())) {
                            entry.getOwner().getExecutor().invoke(new ResolveAction(paired, pair, 1));
                        }
                    }
                }
                return;
            }
            default: {
                EventRegistry registry = (EventRegistry) owner;
                EventKey key = (EventKey) subject;
                EventFilter filter = (EventFilter) argument;
                EventHandler handler = (EventHandler) extra;
                // The handler event is queued and the registry flushed only when the key has a
                // value that passes the filter; a missing value does nothing.
                Object value = registry.get(key);
                if (value != null && filter.apply(value)) {
                    registry.queue.enqueue(-1, new ListenerEvent(3, handler));
                    registry.flush();
                }
                return;
            }
        }
    }

    /**
     * General constructor; the order of its arguments is owner, subject, argument, extra and then
     * kind.
     */
    public DispatchTask(Object owner, Object subject, Object argument, Object extra, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.subject = subject;
        this.argument = argument;
        this.extra = extra;
    }
}
