/*
 * Checks sign-in, builds a TV channel browse query for the id, runs it and wraps the parsed result
 * in a BrowseMediaGroupTV. When the group has no media items, it still returns the group only if
 * the TV surface content carries a grid, or a right column with a playlist video list. Every
 * missing level of that nested path gives null.
 */
package dev.prilaria.tv.content.youtube;

import com.dortevo.googlecommon.common.helpers.RetrofitHelper;
import com.dortevo.youtubeapi.browse.v2.BrowseApi;
import com.dortevo.youtubeapi.browse.v2.BrowseApiHelper;
import com.dortevo.youtubeapi.browse.v2.gen.BrowseResultTV;
import com.dortevo.youtubeapi.browse.v2.gen.TvSurfaceContentRenderer;
import com.dortevo.youtubeapi.browse.v2.gen.TwoColumnRenderer;
import com.dortevo.youtubeapi.common.models.impl.mediagroup.BrowseMediaGroupTV;
import com.dortevo.youtubeapi.common.models.impl.mediagroup.MediaGroupOptions;
import com.dortevo.youtubeapi.service.YouTubeSignInService;

import java.io.IOException;

/**
 * Loads a channel's browse page through the TV client.
 * Returns null when the request fails or the response has neither media items,
 * a grid nor a playlist video list.
 */
public final class ChannelBrowser {
    public final BrowseApi browseApi = RetrofitHelper.create(BrowseApi.class);

    public final BrowseMediaGroupTV loadChannel(String channelId) throws IOException {
        YouTubeSignInService.instance().checkAuth();
        // The -1 and null are passed unchanged, and the same options object later goes into the
        // group, so the query and the group share one TV client.
        MediaGroupOptions options = MediaGroupOptions.Companion.create(-1, null);
        String query = BrowseApiHelper.INSTANCE.getChannelQuery(options.getClientTV(), channelId, null);

        retrofit2.Response<BrowseResultTV> response = browseApi.getBrowseResultTV(query).execute();
        // When the response is not successful, its error body, when present, is closed before
        // returning null, since nothing is read from it.
        if (!response.isSuccessful()) {
            okhttp3.ResponseBody body = response.errorBody();
            if (body != null) {
                body.close();
            }
            return null;
        }
        BrowseResultTV result = response.body();
        if (result == null) {
            return null;
        }

        BrowseMediaGroupTV group = new BrowseMediaGroupTV(result, options, null, null);
        // Example: no media items and no grid, but a two-column renderer whose right column has a
        // playlist video list, still returns the group; a surface with neither returns null.
        if (group.getMediaItems() == null) {
            BrowseResultTV.Contents contents = result.getContents();
            BrowseResultTV.Contents.TvBrowseRenderer tvBrowse = contents == null ? null : contents.getTvBrowseRenderer();
            BrowseResultTV.Contents.TvBrowseRenderer.Content content = tvBrowse == null ? null : tvBrowse.getContent();
            TvSurfaceContentRenderer tvSurface = content == null ? null : content.getTvSurfaceContentRenderer();
            TvSurfaceContentRenderer.Content three = tvSurface == null ? null : tvSurface.getContent();
            if (three == null) {
                return null;
            }
            if (three.getGridRenderer() == null) {
                TwoColumnRenderer columns = three.getTwoColumnRenderer();
                TwoColumnRenderer.RightColumn right = columns == null ? null : columns.getRightColumn();
                if (right == null || right.getPlaylistVideoListRenderer() == null) {
                    return null;
                }
            }
        }
        return group;
    }
}
