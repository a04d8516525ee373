package android.support.v4.media.session;

import android.util.Log;

import java.io.Closeable;

public final class a_2 {
    // Logs the message.
    public static void J(String message) {
        Log.i("ImageCompress", message);
    }

    // Closes the stream after cause was thrown; a failure to close is added to cause.
    public static void h(Closeable closeable, Throwable cause) {
        try {
            closeable.close();
        } catch (Throwable closeError) {
            cause.addSuppressed(closeError);
        }
    }
}
