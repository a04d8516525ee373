package app.back;

import java.util.function.Supplier;

/** Builds a BackDispatch's back input on first use. Kind 0, the only one, makes a BackCallback. */
public final class DispatcherInitializer implements Supplier {
    public final int kind;
    public final BackDispatch dispatch;

    public DispatcherInitializer(int kind, BackDispatch dispatch) {
        this.kind = kind;
        this.dispatch = dispatch;
    }

    @Override
    public final Object get() {
        return new BackCallback(dispatch);
    }
}
