package requests;

/** A queued request; onComplete runs once its handle is done. */
public final class RequestNode {
    public final Runnable onComplete;
    public RequestHandle handle;

    public RequestNode(Runnable onComplete) {
        this.onComplete = onComplete;
    }
}
