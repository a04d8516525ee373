package encoder;

import android.content.Context;

import java.io.OutputStream;

/** Encodes an image scaled within width x height and turned by rotate degrees. */
public interface ImageEncoder {
    void encode(Context context, byte[] bytes, OutputStream output, int width, int height, int quality,
                int rotate, boolean keepExif, int inSampleSize) throws Exception;
}
