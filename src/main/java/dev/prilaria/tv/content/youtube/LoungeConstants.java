/*
 * Parses a fixed lounge bind URL and its RID value once at class load; each instance adds a
 * main-looper Handler and a Lazy built from ComponentFactory(21).
 */
package dev.prilaria.tv.content.youtube;

import android.os.Handler;
import android.os.Looper;

import kotlin.Lazy;
import kotlin.LazyKt;
import app.lifecycle.backpress.ComponentFactory;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public final class LoungeConstants
{
 public static final HttpUrl LOUNGE_BIND_URL;
 public static final long LOUNGE_RID;

 static {
  HttpUrl url = null;
  try {
   url = HttpUrl.parse("https://www.youtube.com/api/lounge/bc/bind?device=LOUNGE_SCREEN&theme=cl&capabilities=dsp%2Cmic%2Cdpa&mdxVersion=2&VER=8&v=2&t=1&app=lb-v4&AID=42&zx=xxxxxxxxxxxx&RID=1337");
  } catch (IllegalArgumentException e) {}
  // A parse that throws IllegalArgumentException is swallowed above and ends here, so a bad URL
  // fails class initialization.
  if (url == null) {
   throw new IllegalStateException("Required value was null.");
  }
  LOUNGE_BIND_URL = url;
  // Matches the RID query parameter in the URL above.
  LOUNGE_RID = Long.parseLong("1337");
 }

 public final Handler mainHandler = new Handler(Looper.getMainLooper());
 public final Lazy executor = LazyKt.lazy(new ComponentFactory(21));
 /** The stored screen id a session starts from and its bind saves (none: a new id each time). */
 public ScreenIdSource screens;

 // The names the lounge connection reads these under.
 public Handler getHandler() { return mainHandler; }
 public Lazy<OkHttpClient> getClient() { return (Lazy<OkHttpClient>) executor; }
}
