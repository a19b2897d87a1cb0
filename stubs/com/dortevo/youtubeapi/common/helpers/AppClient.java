/* Stand-in for the app maker's client library (com.dortevo.*), written from the app's call sites. */
package com.dortevo.youtubeapi.common.helpers;

import com.dortevo.mediaserviceinterfaces.data.MediaItemFormatInfo;

/** The InnerTube clients a request can present itself as. */
public enum AppClient implements MediaItemFormatInfo.ClientInfo {
    TV("TVHTML5", "7.20250120.19.00", true),
    TV_SAMSUNG("TVHTML5", "7.20250120.19.00", true),
    VISIONOS("VISIONOS", "0.1", false),
    TV_DOWNGRADED("TVHTML5", "5.20150304", false),
    WEB_EMBED("WEB_EMBEDDED_PLAYER", "1.20250120.01.00", false),
    WEB_SAFARI("WEB", "2.20250120.01.00", false),
    IOS("IOS", "19.45.4", false),
    GEO("WEB", "2.20250120.01.00", false),
    MWEB("MWEB", "2.20250120.01.00", false),
    ANDROID_VR("ANDROID_VR", "1.60.19", false),
    /** The desktop site, used for the web queries. */
    WEB("WEB", "2.20250120.01.00", false);

    private final String clientName;
    private final String clientVersion;
    private final boolean tvPotRequired;

    AppClient(String clientName, String clientVersion, boolean tvPotRequired) {
        this.clientName = clientName;
        this.clientVersion = clientVersion;
        this.tvPotRequired = tvPotRequired;
    }

    @Override
    public String getClientName() {
        return clientName;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public boolean isTvPotRequired() {
        return tvPotRequired;
    }
}
