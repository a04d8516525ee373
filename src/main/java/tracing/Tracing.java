package tracing;

import android.os.Build;
import android.os.Trace;

public final class Tracing {
    // Whether the platform is tracing this app; Trace.isEnabled exists from API 29.
    public static boolean isEnabled() {
        return Build.VERSION.SDK_INT >= 29 && Trace.isEnabled();
    }
}
