package app.back;

import androidx.lifecycle.LifecycleOwner;

/** A back callback together with the lifecycle owner it is bound to. */
public final class OwnedCallback {
    public final LifecycleOwner owner;
    public final BackPressedCallback callback;

    public OwnedCallback(LifecycleOwner owner, BackPressedCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }
}
