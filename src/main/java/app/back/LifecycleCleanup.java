/*
 * Binds a navigation handler to a lifecycle. The handler is enabled on ON_START and disabled on
 * ON_STOP. On ON_DESTROY, handler.remove is called and this observer detaches itself.
 */
package app.back;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public final class LifecycleCleanup implements LifecycleEventObserver, AutoCloseable {
    public final NavigationHandler handler;
    public final Lifecycle lifecycle;

    public LifecycleCleanup(NavigationHandler handler, BackDispatch dispatch, Lifecycle lifecycle) {
        this.handler = handler;
        this.lifecycle = lifecycle;
    }

    @Override
    public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_START) {
            this.handler.setEnabled(true);
        } else if (event == Lifecycle.Event.ON_STOP) {
            this.handler.setEnabled(false);
        }
        if (event == Lifecycle.Event.ON_DESTROY) {
            this.handler.remove();
            this.lifecycle.removeObserver(this);
        }
    }

    @Override
    public final void close() {
        // close only detaches the observer. The handler stays registered and keeps whatever
        // enabled state it had at that moment.
        this.lifecycle.removeObserver(this);
    }
}
