/*
 * Stand-in for android-gif-drawable's GifDrawable, a renderer (the served AAR's decoder is
 * Android-native and cannot load on this JVM): it shows the GIF's first frame and reads the
 * frame delays written in the file; it does not animate.
 */
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifDrawable extends BitmapDrawable {
    private final int duration;

    /**
     * Reads the GIF from a raw resource; throws IOException when it cannot be read or decoded.
     */
    public GifDrawable(Resources res, int id) throws IOException {
        this(res, read(res, id));
    }

    private GifDrawable(Resources res, byte[] data) throws IOException {
        super(res, decode(data));
        duration = readDuration(data);
    }

    /**
     * The sum of the frame delays, in milliseconds.
     */
    public int getDuration() {
        return duration;
    }

    /**
     * The stand-in does not animate, so no loop completes and the listener is never called.
     */
    public void addAnimationListener(AnimationListener listener) {
    }

    /**
     * Nothing runs, so there is nothing to stop.
     */
    public void stop() {
    }

    private static byte[] read(Resources res, int id) throws IOException {
        try (InputStream in = res.openRawResource(id)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (Resources.NotFoundException e) {
            // A missing resource id becomes an IOException here; the library's constructor lets
            // Resources.NotFoundException through instead.
            throw new IOException("gif not found: id=" + id, e);
        }
    }

    private static Bitmap decode(byte[] data) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            throw new IOException("gif not readable");
        }
        return bitmap;
    }

    /**
     * Walks the GIF blocks and adds up the delays of the graphic control extensions.
     */
    private static int readDuration(byte[] data) throws IOException {
        if (data.length < 13 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
            throw new IOException("not a gif");
        }
        int pos = 13 + colorTableSize(data[10]);
        int total = 0;
        while (pos < data.length) {
            int block = data[pos] & 0xff;
            if (block == 0x21 && pos + 1 < data.length) {
                if ((data[pos + 1] & 0xff) == 0xf9 && pos + 5 < data.length) {
                    total += ((data[pos + 4] & 0xff) | (data[pos + 5] & 0xff) << 8) * 10;
                }
                pos = skipSubBlocks(data, pos + 2);
            } else if (block == 0x2c && pos + 9 < data.length) {
                pos = skipSubBlocks(data, pos + 10 + colorTableSize(data[pos + 9]) + 1);
            } else {
                break;
            }
        }
        return total;
    }

    private static int colorTableSize(byte packed) {
        return (packed & 0x80) != 0 ? 3 * (1 << ((packed & 0x07) + 1)) : 0;
    }

    private static int skipSubBlocks(byte[] data, int pos) {
        while (pos < data.length && data[pos] != 0) {
            pos += (data[pos] & 0xff) + 1;
        }
        return pos + 1;
    }
}
