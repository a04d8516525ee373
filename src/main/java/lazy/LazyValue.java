package lazy;

import java.util.function.Supplier;

/** Builds its value on the first getValue, once, and returns that value after. */
public final class LazyValue {
    private volatile Supplier initializer;
    private Object value;

    public LazyValue(Supplier initializer) {
        this.initializer = initializer;
    }

    public final Object getValue() {
        if (initializer != null) {
            synchronized (this) {
                if (initializer != null) {
                    value = initializer.get();
                    initializer = null;
                }
            }
        }
        return value;
    }

    public final boolean isInitialized() {
        return initializer == null;
    }
}
