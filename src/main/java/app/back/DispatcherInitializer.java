package app.back;

import kotlin.jvm.functions.Function0;

/** Builds a BackDispatch's back input on first use. Kind 0, the only one, makes a BackCallback. */
public final class DispatcherInitializer implements Function0 {
    public final int kind;
    public final BackDispatch dispatch;

    public DispatcherInitializer(int kind, BackDispatch dispatch) {
        this.kind = kind;
        this.dispatch = dispatch;
    }

    @Override
    public final Object invoke() {
        return new BackCallback(dispatch);
    }
}
