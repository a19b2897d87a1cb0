/*
 * Fixed order of ten AppClient values, TV first and ANDROID_VR last. Arrays.asList makes the list
 * fixed-size: set works, but add or remove throws UnsupportedOperationException.
 */
package dev.prilaria.tv.content.youtube;

import com.dortevo.youtubeapi.common.helpers.AppClient;

import java.util.Arrays;
import java.util.List;
import com.dortevo.mediaserviceinterfaces.data.MediaItemFormatInfo;

public abstract class AppClientRegistry {
    public static final List<MediaItemFormatInfo.ClientInfo> clients = Arrays.<MediaItemFormatInfo.ClientInfo>asList(AppClient.TV, AppClient.TV_SAMSUNG, AppClient.VISIONOS,
            AppClient.TV_DOWNGRADED, AppClient.WEB_EMBED, AppClient.WEB_SAFARI, AppClient.IOS, AppClient.GEO,
            AppClient.MWEB, AppClient.ANDROID_VR
    );

    /** The same list under the name the component factory reads. */
    public static final List CLIENTS = clients;
}
