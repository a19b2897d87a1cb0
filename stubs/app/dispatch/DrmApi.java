// Stands in for media3's ExoMediaDrm and DrmSessionManager as the dummy DRM copy implements them:
// the calls a DRM engine answers.
package app.dispatch;

import android.media.MediaDrmException;
import android.os.Looper;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Gathers DRM engine calls into one interface: opening and closing sessions, requesting,
 * providing, restoring and removing keys, registering listeners, attaching a looper and releasing.
 */
public interface DrmApi {
    boolean hasFeature();

    void registerListener(byte[] key, app.events.EventSink listener);

    boolean verifySignature(String algorithm, byte[] message);

    Map<?, ?> queryKeyStatus(byte[] sessionId);

    SessionRequest createSession();

    app.crypto.KeySession openKeySession(byte[] sessionId);

    byte[] openSession() throws MediaDrmException;

    void setEventListener(DrmEventListener listener);

    void restoreKeys(byte[] keySetId, byte[] data);

    void closeSession(byte[] sessionId);

    EngineHandle createEngine(LoadCallbackInfo info, app.format.EngineHolder drmInitData);

    byte[] provideKeyResponse(byte[] keySetId, byte[] data);

    void removeKeys(byte[] keySetId);

    void release();

    KeyRequest getKeyRequest(byte[] keySetId, List<?> entries, int keyType, HashMap<?, ?> parameters);

    int getSessionCount();

    BinderToken getTrackState(LoadCallbackInfo info, app.format.EngineHolder drmInitData);

    void onStart();

    void attachLooper(Looper looper, app.events.EventSink listener);
}
