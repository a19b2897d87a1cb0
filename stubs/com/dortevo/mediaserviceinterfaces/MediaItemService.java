/* Stand-in for the app maker's client library (com.dortevo.*), written from the app's call sites. */
package com.dortevo.mediaserviceinterfaces;

import com.dortevo.mediaserviceinterfaces.data.MediaItemFormatInfo;
import com.dortevo.mediaserviceinterfaces.data.MediaItemMetadata;
import io.reactivex.Observable;

/** Video details and stream formats. */
public interface MediaItemService {
    MediaItemMetadata getMetadata(String videoId);

    Observable<MediaItemMetadata> getMetadataObserve(String videoId);

    MediaItemFormatInfo getFormatInfo(String videoId, String clickTrackingParams);
}
