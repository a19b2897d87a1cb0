// Stands in for ZXing's package-private Encoder.willFit: whether numInputBits fit the data capacity
// of version at level.
package k4;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.decoder.Version;

public final class b_2 {
    private b_2() {
    }

    public static boolean c(int numInputBits, Version version, ErrorCorrectionLevel level) {
        int numBytes = version.getTotalCodewords();
        int numEcBytes = version.getECBlocksForLevel(level).getTotalECCodewords();
        int numDataBytes = numBytes - numEcBytes;
        int totalInputBytes = (numInputBits + 7) / 8;
        return numDataBytes >= totalInputBytes;
    }
}
