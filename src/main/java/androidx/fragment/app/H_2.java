package androidx.fragment.app;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import app.back.BackHost;

/** A lifecycle-owning host. */
public class H_2 implements LifecycleOwner, BackHost {
    public final Registry lifecycle = new Registry(this);

    @Override
    public Registry getLifecycle() {
        return lifecycle;
    }

    /** The host's LifecycleRegistry. */
    public static final class Registry extends LifecycleRegistry {
        public Registry(LifecycleOwner owner) {
            super(owner);
        }

        public final void a(LifecycleObserver observer) {
            addObserver(observer);
        }
    }
}
