// Stands in for the shortened callbacks the merged holder copy implements: the profile installer's
// result report and media3's codec buffer queueing.
package app.handler;

import android.os.Bundle;

public interface Handler2 {
    void onInstallResult(int resultCode, Object cause);

    void queueInputBuffer2(int index, int size, long presentationTimeUs, int flags);

    void queueSecureBuffer(int index, app.codec.CryptoInfo info, long presentationTimeUs, int flags);

    void setCodecParameters(Bundle params);
}
