/*
 * Details state holding loaded VideoDetails and the merged Video shown.
 */
package dev.prilaria.tv.browse

import dev.prilaria.tv.content.Video
import dev.prilaria.tv.content.VideoDetails

class LoadedDetails(val details: VideoDetails, val info: Video) : DetailsState
