/*
 * Applies an asynchronous result to host, with mode choosing the field it fills: mode 0 stores
 * suggestions, and any other mode stores channelResults. Each instance carries the generation
 * token from when its request began. A result whose token no longer matches host.generation is
 * dropped, and its pending field is left alone. Both branches call rebuildColumns after they store
 * a value.
 */
package dev.prilaria.tv.search;

import dev.prilaria.tv.content.ItemPage;
import dev.prilaria.tv.player.ItemMapper;

import java.util.List;

// Delivers an async result to the search page; results from an older
// generation are ignored.
public final class SearchResultsCallback implements e7.l_2 {

    public final int mode;
    public final long token;
    public final SearchPage host;

    public SearchResultsCallback(long token, SearchPage host, int mode) {
        this.mode = mode;
        this.token = token;
        this.host = host;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (mode) {
            case 0: {
                r6.f_2 result = (r6.f_2) obj;
                SearchPage page = host;
                // A stale result returns before pendingSearch is cleared, so a request set after
                // the generation changed keeps its marker.
                if (token != page.generation) {
                    return r6.l_2.a;
                }
                page.pendingSearch = null;
                Object value = result.k;
                page.suggestions = value instanceof r6.e ? s6.r_2.k : (List) value;
                page.rebuildColumns();
                return r6.l_2.a;
            }
            default: {
                r6.f_2 result = (r6.f_2) obj;
                SearchPage page = host;
                if (token != page.generation) {
                    return r6.l_2.a;
                }
                page.pendingSuggest = null;
                Object value = result.k;
                // An r6.e value, or a page whose items are null, leaves items as s6.r_2.k.
                ItemPage itemPage = value instanceof r6.e ? null : (ItemPage) value;
                List items = itemPage == null ? null : itemPage.items;
                if (items == null) {
                    items = s6.r_2.k;
                }

                c7.b_2 itemSequence = s6.j_2.L(items);
                l7.g_2 videos = new l7.g_2(itemSequence, true, new ItemMapper(3));
                ItemMapper channelTitle = new ItemMapper(4);
                List firstChannels = l7.m_2.z(
                        l7.m_2.y(new l7.c_2(0, videos, channelTitle), 2)
                );

                // Columns are rebuilt only when the new list differs by equals, so a repeated
                // identical result leaves them untouched.
                if (!firstChannels.equals(page.channelResults)) {
                    page.channelResults = firstChannels;
                    page.rebuildColumns();
                }
                return r6.l_2.a;
            }
        }
    }
}
