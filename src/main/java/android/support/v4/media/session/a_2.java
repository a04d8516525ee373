package android.support.v4.media.session;

import android.util.Log;

public final class a_2 {
    // Logs the message.
    public static void J(String message) {
        Log.i("ImageCompress", message);
    }
}
