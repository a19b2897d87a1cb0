// Stands in for ZXing's private MinimalEncoder.ResultList.ResultNode: mode a, start position b,
// charset index c and character length d; a() is the length in bytes, one per character here.
package k4;

import com.google.zxing.qrcode.decoder.Mode;

public final class e {
    public final Object owner;
    public final Mode a;
    public final int b;
    public final int c;
    public final int d;

    public e(Object owner, Mode mode, int fromPosition, int charsetEncoderIndex, int characterLength) {
        this.owner = owner;
        this.a = mode;
        this.b = fromPosition;
        this.c = charsetEncoderIndex;
        this.d = characterLength;
    }

    public int a() {
        return d;
    }

    @Override
    public String toString() {
        return a + "(" + (a == Mode.ECI ? "ECI " + c : d + " chars from " + b) + ")";
    }
}
