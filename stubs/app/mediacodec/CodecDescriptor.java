// Stands in for media3's MediaCodecInfo as the codec factory copy reads it: the codec's name and
// whether it prefers to render to a surface.
package app.mediacodec;

public class CodecDescriptor {
    public final String codecName;
    public final boolean preferSurface;

    public CodecDescriptor(String codecName, boolean preferSurface) {
        this.codecName = codecName;
        this.preferSurface = preferSurface;
    }
}
