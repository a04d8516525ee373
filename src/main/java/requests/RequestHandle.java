package requests;

/** A running request: its key, its state, and the hook that runs when it is cancelled. */
public final class RequestHandle {
    public final Object key;
    public final Runnable onCancel;
    public volatile State state;

    public RequestHandle(Object key, Runnable onCancel, State state) {
        this.key = key;
        this.onCancel = onCancel;
        this.state = state;
    }

    public final Object key() {
        return key;
    }

    public static final class State {
        public final ServiceStatus type;

        public State(ServiceStatus type) {
            this.type = type;
        }
    }
}
