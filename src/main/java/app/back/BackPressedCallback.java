package app.back;

import java.util.ArrayList;
import java.util.List;

/** A back callback. remove() takes its handler off the dispatcher and closes what was added. */
public class BackPressedCallback {
    public final List<AutoCloseable> closeables = new ArrayList<>();
    public NavigationHandler handler;

    public NavigationHandler createNavigationEventHandler(OwnedCallback ownedCallback) {
        handler = new NavigationHandler(ownedCallback);
        return handler;
    }

    public void addCloseable(AutoCloseable closeable) {
        closeables.add(closeable);
    }

    public void remove() throws Exception {
        if (handler != null) {
            handler.remove();
        }
        for (AutoCloseable closeable : closeables) {
            closeable.close();
        }
        closeables.clear();
    }
}
