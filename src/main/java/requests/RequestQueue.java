package requests;

import java.util.HashMap;
import java.util.HashSet;

/** The queued nodes, the idle ones, and the running handles by key. */
public final class RequestQueue {
    public final HashSet nodes = new HashSet();
    public final HashSet idle = new HashSet();
    public final HashMap handles = new HashMap();

    // Completes the node and takes it out of the queue once its handle's state is done.
    public final synchronized void dispatch(RequestNode node) {
        RequestHandle handle = node.handle;
        RequestHandle.State state = handle == null ? null : handle.state;
        if (state != null && state.type.isDone() && nodes.remove(node)) {
            node.onComplete.run();
        }
    }
}
