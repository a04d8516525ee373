package navigation;

import app.back.VpnChannelHandler;

import java.util.LinkedHashSet;

/** The inputs and handlers of one back dispatcher; the fallback serves when no handler does. */
public final class NavigationDispatcher {
    public final VpnChannelHandler fallback;
    public final LinkedHashSet inputs = new LinkedHashSet();
    public final LinkedHashSet handlers = new LinkedHashSet();
    public final NavigationProcessor processor = new NavigationProcessor();

    public NavigationDispatcher(VpnChannelHandler fallback) {
        this.fallback = fallback;
    }
}
