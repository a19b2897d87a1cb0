/*
 * Stand-in for the video site's image and media hosts (i.ytimg.com, yt3.ggpht.com, the DeArrow
 * thumbnail host, the stream servers): writes a small solid-colour PNG per item by code, and serves
 * the short clips in stubs/standin/media (made once with Debian's ffmpeg: a 10 s 256x144 test
 * picture with a tone; av.mp4 muxed, v.mp4 and a.m4a fragmented with a sidx for DASH; v240.mp4 the
 * same picture at 426x240, a second height for the quality choice).
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class Media {
    /** Length of every stand-in clip. */
    static final int SECONDS = 10;

    private Media() {}

    /** A colour derived from the key, so different items get different colours. */
    static int colour(String key) {
        // hue from the key, saturation 0.55, value 0.8 (HSV to RGB)
        double h = ((key.hashCode() * 0x9E3779B1) >>> 16) / 65536.0 * 6, v = 0.8 * 255, p = v * 0.45, f = h - Math.floor(h);
        double q = v * (1 - 0.55 * f), t = v * (1 - 0.55 * (1 - f));
        double[][] rgb = {{v, t, p}, {q, v, p}, {p, v, t}, {p, q, v}, {t, p, v}, {v, p, q}};
        double[] c = rgb[(int) h % 6];
        return ((int) c[0] << 16) | ((int) c[1] << 8) | (int) c[2];
    }

    /** A plain PNG of the given size filled with one colour. */
    static byte[] png(int rgb, int width, int height) throws IOException {
        byte[] raw = new byte[height * (1 + width * 3)];
        for (int y = 0, p = 0; y < height; y++) {
            raw[p++] = 0;
            for (int x = 0; x < width; x++) {
                raw[p++] = (byte) (rgb >> 16); raw[p++] = (byte) (rgb >> 8); raw[p++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteBuffer ihdr = ByteBuffer.allocate(13).putInt(width).putInt(height).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
        chunk(out, "IHDR", ihdr.array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes("US-ASCII");
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }

    /** One clip file and the byte ranges of its header (ftyp+moov) and segment index (sidx). */
    static final class Clip {
        final byte[] data;
        long initEnd = -1, indexStart = -1, indexEnd = -1;

        Clip(Path file) throws IOException {
            data = Files.readAllBytes(file);
            ByteBuffer b = ByteBuffer.wrap(data);
            for (int i = 0; i + 8 <= data.length; ) {
                int size = b.getInt(i);
                String type = new String(data, i + 4, 4, StandardCharsets.US_ASCII);
                if (type.equals("moov")) initEnd = i + size - 1;
                if (type.equals("sidx")) { indexStart = i; indexEnd = i + size - 1; }
                if (size < 8) break;
                i += size;
            }
        }
    }
}
