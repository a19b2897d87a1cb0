/*
 * Sends a JSON POST and hands the response to a callback. The body is built by
 * PostDataHelper.createQueryTV from the post data, fixed User-Agent and Referer headers are set,
 * and the request runs on the HttpClient taken from authProvider. An unsuccessful response becomes
 * a ContentException of kind UNAVAILABLE; otherwise the callback's value is returned.
 */
package dev.prilaria.tv.content.youtube;

import com.dortevo.youtubeapi.common.helpers.PostDataHelper;

import dev.prilaria.tv.DispatchSupplier;
import dev.prilaria.tv.content.ContentException;
import dev.prilaria.tv.content.ErrorKind;
import app.dispatch.ComponentHolder;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function1;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import retrofit2.Retrofit;

public class PostRequestClient {

    public static final MediaType JSON_MEDIA_TYPE;
    public final ComponentHolder executor;
    public final DispatchSupplier authProvider;

    static {
        MediaType mediaType;
        try {
            mediaType = MediaType.parse("application/json");
        } catch (IllegalArgumentException unused) {
            // Left null if parsing throws.
            mediaType = null;
        }
        JSON_MEDIA_TYPE = mediaType;
    }

    public PostRequestClient(ComponentHolder executor, DispatchSupplier authProvider) {
        this.executor = executor;
        this.authProvider = authProvider;
    }

    public final Object executePost(String url, String postData, Function1 responseCallback) throws ContentException, java.io.IOException {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.header("User-Agent", "Mozilla/5.0 (Linux armeabi-v7a; Android 7.1.2; Fire OS 6.0) Cobalt/22.lts.3.306369-gold (unlike Gecko) v8/8.8.278.8-jit gles Starboard/13, Amazon_ATV_mediatek8695_2019/NS6294 (Amazon, AFTMM, Wireless) com.amazon.firetv.youtube/22.3.r2.v66.0");
        builder.header("Referer", "https://www.youtube.com/tv");
        RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, PostDataHelper.createQueryTV(postData));
        builder.method("POST", body);
        Request request = builder.build();
        // The client is fetched through authProvider on every call, not cached in this object.
        OkHttpClient client = (OkHttpClient) ((Retrofit) this.authProvider.get()).callFactory();
        // Returns the response directly, so this method blocks until it arrives; a failure here
        // happens before the try, when no response exists yet.
        Response response = client.newCall(request).execute();
        Object result;
        try {
            // Thrown inside the try so the response still reaches the cleanup path below.
            if (!response.isSuccessful()) throw new ContentException(ErrorKind.UNAVAILABLE, null, null, 6);
            result = responseCallback.invoke(response);
        } catch (Throwable th) {
            // Any throwable from the status check or the callback is rethrown unchanged, after
            // closeFinally is called with the response and that throwable.
            try {
                throw th;
            } finally {
                CloseableKt.closeFinally(response, th);
            }
        }
        // Closed only after the callback returns, so the callback must finish reading the response
        // inside invoke.
        response.close();
        return result;
    }

    /** executePost under the name the notification and SponsorBlock callers use. */
    public final Object post(String url, String postData, Function1 responseCallback) throws ContentException, java.io.IOException {
        return executePost(url, postData, responseCallback);
    }
}
