/*
 * Runs one of six small jobs chosen by an integer id, each reading its inputs from the receiver
 * and argument objects and returning the job's result to whoever submits the Callable. Ids 0 and 1
 * build Video results, from saved preferences and from account history. Ids 2 and 3 hand a Reader
 * or a String to YouTubeOtfSegmentParser. Id 4 and every other id produce a Bitmap through
 * media3's BitmapUtil.decode, from a byte array or from the bytes read from a Uri.
 */
package dev.prilaria.tv.content;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;

import com.dortevo.mediaserviceinterfaces.ContentService;
import com.dortevo.mediaserviceinterfaces.data.MediaGroup;
import com.dortevo.youtubeapi.formatbuilders.mpdbuilder.YouTubeOtfSegmentParser;

import androidx.media3.datasource.BitmapUtil;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;
import app.mapping.ResultMapper;
import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlin.text.StringsKt;

import dev.prilaria.tv.ReferenceDispatcher;
import dev.prilaria.tv.content.youtube.ContentRepository;
import dev.prilaria.tv.content.youtube.VideoOwner;
import dev.prilaria.tv.content.youtube.VideoMapper;

import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

public final class MultiTaskCallable implements Callable {
    /**
     * Selects the branch in call(); any value other than 0 to 4 falls through to the Uri-reading
     * default branch.
     */
    public final int id;
    /**
     * receiver and argument are cast to types that depend on id, so pairing them with the wrong id
     * fails with a ClassCastException when call() runs.
     */
    public final Object receiver;
    public final Object argument;

    public MultiTaskCallable(int id, Object receiver, Object argument) {
        this.id = id;
        this.receiver = receiver;
        this.argument = argument;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() throws IOException {
        switch (this.id) {
            case 0: {
                Function1 callback = (Function1) this.receiver;
                ChannelNavigator channelNavigator = (ChannelNavigator) this.argument;
                // A missing "videos" entry becomes the empty string, so the line split always gets a
                // non-null input.
                String string = ((SharedPreferences) channelNavigator.getStore().getTarget()).getString("videos", null);
                if (string == null) {
                    string = "";
                }
                Sequence items = StringsKt.lineSequence(string);
                ResultMapper mapper = new ResultMapper(22);
                // The parsed items are mapped through channelNavigator's decode method, named in
                // the ReferenceDispatcher, and the callback's return value becomes the task's
                // result.
                return callback.invoke(SequencesKt.mapNotNull(SequencesKt.filter(items, mapper),
                        new ReferenceDispatcher(1, channelNavigator, ChannelNavigator.class, "decode",
                        "decode(Ljava/lang/String;)Ldev/prilaria/tv/content/Video;", 20)));
            }
            case 1: {
                ContentRepository mediaItemRepository = (ContentRepository) this.receiver;
                VideoOwner metadataOwner = (VideoOwner) this.argument;
                // If the owner is already stale, the history request is skipped entirely and null
                // is returned.
                if (mediaItemRepository.getCacheProvider().isCurrent(metadataOwner)) {
                    MediaGroup history = ((ContentService) mediaItemRepository.getAuthProvider().get()).getHistory();
                    // The owner may have changed while the history was loading.
                    if (!mediaItemRepository.getCacheProvider().isCurrent(metadataOwner)) {
                        return null;
                    }
                    // A null history or a null item list is replaced by the shared empty list,
                    // so the loop below finds nothing and null is returned.
                    List mediaItems = history != null ? history.getMediaItems() : null;
                    if (mediaItems == null) {
                        mediaItems = Collections.emptyList();
                    }
                    Sequence videos = SequencesKt.mapNotNull(kotlin.collections.CollectionsKt.asSequence(mediaItems),
                            new ReferenceDispatcher(1, mediaItemRepository.getTokenProvider(), VideoMapper.class, "video",
                            "video(Lcom/dortevo/mediaserviceinterfaces/data/MediaItem;)Ldev/prilaria/tv/content/Video;", 23));
                    Iterator iterator = videos.iterator();
                    // Returns the first mapped Video whose isResumable() is true, or null when none
                    // is.
                    while (iterator.hasNext()) {
                        Object next = iterator.next();
                        if (((Video) next).isResumable()) {
                            return (Video) next;
                        }
                    }
                }
                return null;
            }
            case 2:
                return YouTubeOtfSegmentParser.a((YouTubeOtfSegmentParser) this.receiver, (Reader) this.argument);
            case 3:
                return YouTubeOtfSegmentParser.b((YouTubeOtfSegmentParser) this.receiver, (String) this.argument);
            case 4: {
                t0.i_2 source = (t0.i_2) this.receiver;
                byte[] bytes = (byte[]) this.argument;
                // source.m is passed as the size argument, the same value the default branch reads
                // into size.
                return BitmapUtil.decode(bytes, bytes.length, null, source.m);
            }
            default: {
                t0.i_2 source = (t0.i_2) this.receiver;
                Uri uri = (Uri) this.argument;
                DataSource dataSource = source.l.createDataSource();
                int size = source.m;
                DataSource reader;
                Bitmap bitmap;
                try {
                    // The spec covers the whole resource, starting at position 0 with length -1.
                    DataSpec spec = new DataSpec(uri);
                    reader = dataSource;
                    reader.open(spec);
                    byte[] buffer = new byte[1024];
                    int read = 0;
                    int length = 0;
                    // Reads until the reader reports -1; a read of 0 bytes keeps the loop going.
                    while (read != -1) {
                        // The buffer doubles whenever it is full: 1024 bytes fill, it grows to
                        // 2048, then 4096, so a 3000-byte body needs two copies.
                        if (length == buffer.length) {
                            buffer = Arrays.copyOf(buffer, buffer.length * 2);
                        }
                        read = reader.read(buffer, length, buffer.length - length);
                        if (read != -1) {
                            length += read;
                        }
                    }
                    // Trimmed to the bytes actually read before decoding.
                    byte[] copyOf = Arrays.copyOf(buffer, length);
                    bitmap = BitmapUtil.decode(copyOf, copyOf.length, null, size);
                } catch (Throwable e) {
                    dataSource.close();
                    throw e;
                }
                reader.close();
                return bitmap;
            }
        }
    }
}
