// Stands in for media3's DefaultDrmSessionManager as the provider copy builds it: the open sessions
// v and the offline key-set id E.
package a1;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class l_2 extends y_2 {
    public final UUID uuid;
    public final i0_2 callback;
    public final Map<String, String> keyRequestParameters;
    public final boolean multiSession;
    public final int[] useDrmSessionsForClearContentTrackTypes;
    public final boolean playClearSamplesWithoutKeys;
    public final Object loadErrorHandlingPolicy;
    public final List<Object> v = new ArrayList<>();
    public byte[] E;

    /**
     * Only stores its arguments here, while media3's manager also rejects the common PSSH UUID
     * with an IllegalArgumentException.
     */
    public l_2(UUID uuid, i0_2 callback, Map<String, String> keyRequestParameters, boolean multiSession,
            int[] trackTypes, boolean playClearSamplesWithoutKeys, Object loadErrorHandlingPolicy) {
        this.uuid = uuid;
        this.callback = callback;
        this.keyRequestParameters = keyRequestParameters;
        this.multiSession = multiSession;
        this.useDrmSessionsForClearContentTrackTypes = trackTypes;
        this.playClearSamplesWithoutKeys = playClearSamplesWithoutKeys;
        this.loadErrorHandlingPolicy = loadErrorHandlingPolicy;
    }
}
