package registry;

import android.graphics.Bitmap;

import encoder.BitmapEncoder;

import java.util.HashMap;

/** The encoders by format: 0 JPEG, 1 PNG, 3 WEBP. Android has no encoder for 2 (HEIC) here. */
public final class EncoderRegistry {
    public static final HashMap encoders = new HashMap();

    static {
        encoders.put(0, new BitmapEncoder(Bitmap.CompressFormat.JPEG));
        encoders.put(1, new BitmapEncoder(Bitmap.CompressFormat.PNG));
        encoders.put(3, new BitmapEncoder(Bitmap.CompressFormat.WEBP));
    }
}
