/*
 * Runs one of six small jobs chosen by an integer id, each reading its inputs from the receiver
 * and argument objects and returning the job's result to whoever submits the Callable. Ids 0 and 1
 * build Video results, from saved preferences and from account history. Ids 2 and 3 hand a Reader
 * or a String to YouTubeOtfSegmentParser. Id 4 and every other id produce a Bitmap through
 * b9.d_2.k, from a byte array or from the bytes read from a Uri.
 */
package dev.prilaria.tv.content;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;

import com.dortevo.mediaserviceinterfaces.ContentService;
import com.dortevo.mediaserviceinterfaces.data.MediaGroup;
import com.dortevo.youtubeapi.formatbuilders.mpdbuilder.YouTubeOtfSegmentParser;

import dev.prilaria.tv.ReferenceDispatcher;
import dev.prilaria.tv.content.youtube.MediaItemRepository;
import dev.prilaria.tv.content.youtube.MetadataOwner;
import dev.prilaria.tv.content.youtube.VideoMapper;

import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;
import java.util.Collections;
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
                e7.l_2 callback = (e7.l_2) this.receiver;
                ChannelNavigator channelNavigator = (ChannelNavigator) this.argument;
                // A missing "videos" entry becomes the empty string, so m7.l_2.O always gets a
                // non-null input.
                String string = ((SharedPreferences) channelNavigator.store.preferences).getString("videos", null);
                if (string == null) {
                    string = "";
                }
                c7.b_2 items = m7.l_2.O(string);
                a5.b_2 mapper = new a5.b_2(22);
                // The parsed items are mapped through channelNavigator's decode method, named in
                // the ReferenceDispatcher, and the callback's return value becomes the task's
                // result.
                return callback.invoke(l7.m_2.w(new l7.g_2(items, true, mapper),
                        new ReferenceDispatcher(1, channelNavigator, ChannelNavigator.class, "decode",
                        "decode(Ljava/lang/String;)Ldev/prilaria/tv/content/Video;", 20)));
            }
            case 1: {
                MediaItemRepository mediaItemRepository = (MediaItemRepository) this.receiver;
                MetadataOwner metadataOwner = (MetadataOwner) this.argument;
                // If the owner is already stale, the history request is skipped entirely and null
                // is returned.
                if (mediaItemRepository.cacheProvider.isCurrent(metadataOwner)) {
                    MediaGroup history = ((ContentService) mediaItemRepository.authProvider.get()).getHistory();
                    // The owner may have changed while the history was loading.
                    if (!mediaItemRepository.cacheProvider.isCurrent(metadataOwner)) {
                        return null;
                    }
                    // A null history or a null item list is replaced by the shared s6.r_2.k list,
                    // so the loop below finds nothing and null is returned.
                    List mediaItems = history != null ? history.getMediaItems() : null;
                    if (mediaItems == null) {
                        mediaItems = s6.r_2.k;
                    }
                    l7.g_2 videos = l7.m_2.w(s6.j_2.L(mediaItems),
                            new ReferenceDispatcher(1, mediaItemRepository.tokenProvider, VideoMapper.class, "video",
                            "video(Lcom/dortevo/mediaserviceinterfaces/data/MediaItem;)Ldev/prilaria/tv/content/Video;", 23));
                    l7.f_2 iterator = new l7.f_2(videos);
                    // Returns the first mapped Video whose isFinished() is true, or null when none
                    // is.
                    while (iterator.hasNext()) {
                        Object next = iterator.next();
                        if (((Video) next).isFinished()) {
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
                return b9.d_2.k(bytes.length, source.m, bytes);
            }
            default: {
                t0.i_2 source = (t0.i_2) this.receiver;
                Uri uri = (Uri) this.argument;
                t0.h_2 dataSource = source.l.z();
                int size = source.m;
                t0.n_2 reader;
                Bitmap bitmap;
                try {
                    // The spec covers the whole resource, starting at position 0 with length -1.
                    t0.m_2 spec = new t0.m_2(uri, 1, null, Collections.EMPTY_MAP, 0L, -1L, null, 0);
                    reader = (t0.n_2) dataSource;
                    reader.m(spec);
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
                    bitmap = b9.d_2.k(copyOf.length, size, copyOf);
                } catch (Throwable e) {
                    ((t0.n_2) dataSource).close();
                    throw e;
                }
                reader.close();
                return bitmap;
            }
        }
    }
}
