// Stands in for the private state of media3's DefaultBandwidthMeter: o is the network type, p the
// country, m the bitrate estimate (e gives the initial one for a type), h, i, j, k and l the
// current sample; g reports a sample.
package m1;

import android.content.Context;

public class i_2 {
    public int o;
    public boolean f;
    public String p;
    public Context b;
    public long m;
    public Object e = new Object();
    public int h;
    public long i;
    public long j;
    public long k;
    public long l;
    public final u_2 g = new u_2();
    public long lastSampleBytes;
    public long lastSampleBitrate;

    public long e(int networkType) {
        return 1_000_000L;
    }

    public void g(long bytes, long bitrate, int elapsedMs) {
        lastSampleBytes = bytes;
        lastSampleBitrate = bitrate;
    }
}
