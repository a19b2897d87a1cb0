// The codec factory DummyMediaDrm implements (media3's MediaCodecAdapter.Factory copy): it creates a
// started codec for the request.
package app.mediacodec

import dev.prilaria.tv.content.youtube.TintHelper

interface CodecFactory {
    fun createCodecInstance(request: TintHelper): CodecInstance
}
