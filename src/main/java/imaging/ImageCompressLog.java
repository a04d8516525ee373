package imaging;

import android.util.Log;

public final class ImageCompressLog {
    // Logs the message.
    public static void log(String message) {
        Log.i("ImageCompress", message);
    }
}
