/*
 * Creates one BrowseApi through RetrofitHelper when the holder is constructed and keeps it for the
 * holder's lifetime.
 */
package dev.prilaria.tv.content.youtube;

import com.dortevo.googlecommon.common.helpers.RetrofitHelper;
import com.dortevo.youtubeapi.browse.v2.BrowseApi;

/** Holds a Retrofit-created {@link BrowseApi}. */
public final class BrowseApiHolder {
    public final BrowseApi browseApi = RetrofitHelper.create(BrowseApi.class);
}
