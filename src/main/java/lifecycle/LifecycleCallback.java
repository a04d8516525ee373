package lifecycle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import app.back.BackDispatch;
import app.back.LifecycleHost;

/** Kind 1 connects the dispatch's back input once the host is created. */
public final class LifecycleCallback implements LifecycleEventObserver {
    public final int kind;
    public final BackDispatch dispatch;
    public final LifecycleHost host;

    public LifecycleCallback(int kind, BackDispatch dispatch, LifecycleHost host) {
        this.kind = kind;
        this.dispatch = dispatch;
        this.host = host;
    }

    @Override
    public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (kind == 1 && event == Lifecycle.Event.ON_CREATE) {
            dispatch.getDispatcher();
        }
    }
}
