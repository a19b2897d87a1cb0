/*
 * Produces one object per call to a(), chosen by the kind fixed at construction: reflected
 * InputMethodManager fields, service singletons, Retrofit API clients, fresh holder objects,
 * constant markers or the outcome of a warm-up step. Nothing is cached here, so branches that use
 * new give a distinct object on every call, while the others return whatever the called factory or
 * static field holds. Any throwable raised inside a branch leaves a() as the same object, without
 * wrapping.
 */
package app.lifecycle.backpress;


import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;

import com.dortevo.googlecommon.common.constants.ConstantsService;
import com.dortevo.googlecommon.common.converters.jsonpath.converter.JsonPathConverterFactory;
import com.dortevo.googlecommon.common.helpers.DefaultHeaders;
import com.dortevo.googlecommon.common.helpers.RetrofitHelper;
import com.dortevo.mediaserviceinterfaces.data.MediaGroup;
import com.dortevo.youtubeapi.actions.ActionsApi;
import com.dortevo.youtubeapi.app.AppService;
import com.dortevo.youtubeapi.app.models.AppInfo;
import com.dortevo.youtubeapi.app.playerdata.PlayerExtractorCache;
import com.dortevo.youtubeapi.app.potokennp2.TvPoTokenProvider;
import com.dortevo.youtubeapi.app.potokennp2.WebPoTokenProvider;
import com.dortevo.youtubeapi.browse.v2.BrowseService2Wrapper;
import com.dortevo.youtubeapi.common.helpers.AppClient;
import com.dortevo.youtubeapi.common.models.impl.mediaitem.ShortsMediaItem;
import com.dortevo.youtubeapi.feedback.FeedbackApi;
import com.dortevo.youtubeapi.innertube.core.Player;
import com.dortevo.youtubeapi.service.internal.FormatInfoWrapper;
import com.dortevo.youtubeapi.service.internal.MediaServiceData;

import dev.prilaria.tv.browse.VideoGrid;
import dev.prilaria.tv.content.ContentException;
import dev.prilaria.tv.content.ErrorKind;
import dev.prilaria.tv.content.SessionCache;
import dev.prilaria.tv.content.youtube.AppClientRegistry;
import dev.prilaria.tv.content.youtube.BrowseApiHolder;
import dev.prilaria.tv.content.youtube.ChannelBrowser;
import dev.prilaria.tv.content.youtube.SearchServiceHolder;
import dev.prilaria.tv.content.youtube.SubscriptionListLoader;
import dev.prilaria.tv.content.youtube.WatchNextHolder;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public final class ComponentFactory implements kotlin.jvm.functions.Function0<Object>, Runnable {
    /**
     * Fixed for the life of the instance, so one instance always builds the same kind of object.
     */
    public final int kind;

    public ComponentFactory(int i) {
        this.kind = i;
    }

    /** Posted as a task, it builds its object and drops it (kind 8 does nothing). */
    @Override
    public final void run() {
        invoke();
    }

    @Override
    public final Object invoke() {
        try {
            // The default label sits between cases 28 and 3, but a switch matches by value, so it
            // only catches kinds with no case: kind 29 or -1 gives a FeedbackApi client, while
            // kind 3 still reaches Player.c().
            switch (this.kind) {
                case 0:
                    {
                        ServedViewFields fields;
                        try {
                            Field servedViewField = InputMethodManager.class.getDeclaredField("mServedView");
                            servedViewField.setAccessible(true);
                            Field nextServedViewField = InputMethodManager.class.getDeclaredField("mNextServedView");
                            nextServedViewField.setAccessible(true);
                            Field handlerField = InputMethodManager.class.getDeclaredField("mH");
                            handlerField.setAccessible(true);
                            // The handler field is passed first although it is looked up last;
                            // keep this argument order if the lookups change.
                            fields = new ReflectedServedViewFields(handlerField, servedViewField, nextServedViewField);
                        } catch (NoSuchFieldException e) {
                            fields = NoServedViewFields.INSTANCE;
                        }
                        return fields;
                    }
                case 1:
                    return WebPoTokenProvider.a();
                case 2:
                    return ShortsMediaItem.i();
                case 24:
                    return new WatchNextHolder();
                case 25:
                    return new SearchServiceHolder();
                case 26:
                    // Kinds 26 and 8 hand back shared static values, so every caller of those
                    // kinds gets the same object.
                    return kotlin.collections.CollectionsKt.emptyList();
                case 27:
                    return RetrofitHelper.buildRetrofit(JsonPathConverterFactory.create());
                case 28:
                    return RetrofitHelper.create(ActionsApi.class);
                default:
                    return RetrofitHelper.create(FeedbackApi.class);
                case 3:
                    return Player.c();
                case 4:
                    return Player.d();
                case 5:
                    return Player.a();
                case 6:
                    return kotlin.random.Random.Default.nextInt(2147418112) + 65536;
                case 7:
                    return ConstantsService.a();
                case 8:
                    return kotlin.Unit.INSTANCE;
                case 9:
                    {
                        // reading the field makes sure VideoGrid is initialized
                        LinearInterpolator interpolator = VideoGrid.LINEAR_INTERPOLATOR;
                        return Boolean.FALSE;
                    }
                case 10:
                    {
                        // reading the field makes sure SessionCache is initialized
                        SessionCache.Companion companion = SessionCache.Companion;
                        return Boolean.FALSE;
                    }
                case 11:
                    {
                        // Same forced initialization as case 10, but the result is a zero long
                        // instead of FALSE.
                        SessionCache.Companion companion = SessionCache.Companion;
                        return 0L;
                    }
                case 12:
                    // Bound to the main looper whatever the calling thread, so posted work runs on
                    // the UI thread; a new Handler is made per call.
                    return new Handler(Looper.getMainLooper());
                case 13:
                    return new BrowseApiHolder();
                case 14:
                    return new ChannelBrowser();
                case 15:
                    // Kinds 15 and 16 must never be requested: both always throw.
                    throw new IllegalStateException("A channel tab's first page comes with its tab");
                case 16:
                    throw new IllegalStateException("A channel tab's first page comes with its tab");
                case 17:
                    return io.reactivex.Observable.fromCallable(new com.dortevo.youtubeapi.service.u_2(1));
                case 18:
                    return new SubscriptionListLoader();
                case 19:
                    return new ChannelBrowser();
                case 20:
                    {
                        MediaGroup myVideos = BrowseService2Wrapper.INSTANCE.getMyVideos();
                        // A null from getMyVideos becomes a ContentException of kind UNAVAILABLE,
                        // so this kind never returns null.
                        if (myVideos == null) {
                            throw new ContentException(ErrorKind.UNAVAILABLE, null, null, 6);
                        }
                        return myVideos;
                    }
                case 21:
                    {
                        OkHttpClient.Builder requestOptions = new OkHttpClient.Builder();
                        // Retries and redirects are turned off and reads may wait 75 seconds;
                        // each call builds new options and a new client.
                        requestOptions.retryOnConnectionFailure(false);
                        requestOptions.followRedirects(false);
                        requestOptions.readTimeout(75L, TimeUnit.SECONDS);
                        requestOptions.addInterceptor(new standin.StandIn.RouteInterceptor());
                        return requestOptions.build();
                    }
                case 22:
                    {
                        // warms up signature extraction for the current player
                        SystemClock.elapsedRealtime();
                        List clients = AppClientRegistry.CLIENTS;
                        AppClient actualClient = FormatInfoWrapper.getActualClient();
                        // Extraction only runs when the client needs a TV PoToken, the cache has a
                        // player URL and a signature timestamp, app info exists and its player URL
                        // equals the cached one; any failed check skips it, and Unit is
                        // returned either way.
                        if (actualClient.isTvPotRequired()) {
                            PlayerExtractorCache tclPlayerExtractorCache = MediaServiceData.instance()
                                    .getTclPlayerExtractorCache();
                            if (tclPlayerExtractorCache != null && tclPlayerExtractorCache.getPlayerUrl() != null
                                    && tclPlayerExtractorCache.getSignatureTimestamp() != null) {
                                AppService service = AppService.instance();
                                AppInfo appInfo = service.getAppInfo(DefaultHeaders.APP_USER_AGENT);
                                if (appInfo != null
                                        && tclPlayerExtractorCache.getPlayerUrl().equals(appInfo.getPlayerUrl())
                                        && service.bulkSigExtract(actualClient, Collections.singletonList("warmup"),
                                        null) != null) {
                                    SystemClock.elapsedRealtime();
                                }
                            }
                        }
                        return kotlin.Unit.INSTANCE;
                    }
                case 23:
                    {
                        // warms up the TV PoToken
                        SystemClock.elapsedRealtime();
                        List clients = AppClientRegistry.CLIENTS;
                        // The && short-circuits, so getPoToken is only called for clients that
                        // need a TV PoToken; the token is only tested for null.
                        if (FormatInfoWrapper.getActualClient().isTvPotRequired()
                                && TvPoTokenProvider.INSTANCE.getPoToken() != null) {
                            SystemClock.elapsedRealtime();
                        }
                        return kotlin.Unit.INSTANCE;
                    }
            }
        } catch (Throwable th) {
            // Checked exceptions from the called services surface with their own type even though
            // a() declares none.
            throw rethrow(th);
        }
    }

    // rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
