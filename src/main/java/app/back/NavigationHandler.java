package app.back;

import navigation.NavigationDispatcher;
import navigation.NavigationProcessor;

/** A callback's entry in a NavigationDispatcher. */
public final class NavigationHandler {
    public final OwnedCallback callback;
    public NavigationDispatcher dispatcher;
    public boolean enabled;

    public NavigationHandler(OwnedCallback callback) {
        this.callback = callback;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (dispatcher != null) {
            dispatcher.processor.updateEnabledState();
        }
    }

    public final void remove() {
        NavigationDispatcher owner = dispatcher;
        if (owner == null) {
            return;
        }
        owner.handlers.remove(this);
        NavigationProcessor processor = owner.processor;
        processor.handlerStack.remove(this);
        dispatcher = null;
        processor.updateEnabledState();
    }
}
