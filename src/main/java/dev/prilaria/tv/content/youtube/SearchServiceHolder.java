/*
 * Creates a Retrofit SearchApi through RetrofitHelper once per holder and keeps it in a final
 * field.
 */
package dev.prilaria.tv.content.youtube;

import com.dortevo.googlecommon.common.helpers.RetrofitHelper;
import com.dortevo.youtubeapi.search.v2.SearchApi;

public final class SearchServiceHolder {

    public final SearchApi searchApi = RetrofitHelper.create(SearchApi.class);

}
