// Stands in for ZXing's private MinimalEncoder.Edge: mode a, start position b, charset index c,
// character length d and the previous edge e.
package k4;

import com.google.zxing.qrcode.decoder.Mode;

public final class d_2 {
    public final Mode a;
    public final int b;
    public final int c;
    public final int d;
    public final d_2 e;

    public d_2(Mode mode, int fromPosition, int charsetEncoderIndex, int characterLength, d_2 previous) {
        this.a = mode;
        this.b = fromPosition;
        this.c = charsetEncoderIndex;
        this.d = characterLength;
        this.e = previous;
    }
}
