package operation;

import channel.ResultHandler;

/** A database operation: its method, arguments and where its result goes. */
public abstract class BaseOperation {
    public final int kind;

    public BaseOperation(int kind) {
        this.kind = kind;
    }

    public abstract Object getArgument(String key);

    public abstract boolean hasTransactionId();

    public abstract String getMethod();

    // Whether results are wrapped by the caller instead of added to a batch reply.
    public boolean isWrapResults() {
        return false;
    }

    public abstract ResultHandler getResultHandler();
}
