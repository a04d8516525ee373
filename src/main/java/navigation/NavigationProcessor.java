package navigation;

import app.back.NavigationHandler;

import java.util.ArrayDeque;
import java.util.ArrayList;

/** Keeps the handler stack, newest first, and tells the inputs whether any handler is enabled. */
public final class NavigationProcessor {
    public final ArrayDeque handlerStack = new ArrayDeque();
    public final ArrayList<NavigationInput> inputs = new ArrayList<>();
    public boolean anyEnabled;

    public final void addInput(NavigationDispatcher dispatcher, NavigationInput input, int priority) {
        inputs.add(input);
    }

    public final void updateEnabledState() {
        boolean enabled = false;
        for (Object handler : handlerStack) {
            enabled |= ((NavigationHandler) handler).enabled;
        }
        if (enabled != anyEnabled) {
            anyEnabled = enabled;
            for (NavigationInput input : inputs) {
                input.onEnabledChanged(enabled);
            }
        }
    }
}
