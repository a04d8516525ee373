/*
 * Adapts a method call carried as a plain Map, with keys "method", "transactionId" and the
 * argument names, to BaseOperation. Its outcome is collected in a ResultData instead of being sent
 * at once. Afterwards appendResult or appendError turns that outcome into a one-entry map and adds
 * it to a reply list that the caller supplies, but only when wrapResults is false.
 */
package channel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import operation.BaseOperation;
import reply.ResultData;

public final class MapMethodCall extends BaseOperation {
    public final Map arguments;
    public final ResultData outcome;
    public final boolean wrapResults;

    public MapMethodCall(Map arguments, boolean wrapResults) {
        super(20);
        this.arguments = arguments;
        this.outcome = new ResultData();
        this.wrapResults = wrapResults;
    }

    @Override
    public final Object getArgument(String key) {
        return arguments.get(key);
    }

    @Override
    public final boolean hasTransactionId() {
        // Only the key's presence counts, so an entry with a null value still returns true.
        return arguments.containsKey("transactionId");
    }

    @Override
    public final String getMethod() {
        // The cast throws ClassCastException if the "method" entry is not a String.
        return (String) arguments.get("method");
    }

    @Override
    public final boolean isWrapResults() {
        return wrapResults;
    }

    public final void appendError(ArrayList reply) {
        if (!wrapResults) {
            Map message = new HashMap();
            Map error = new HashMap();
            error.put("code", outcome.errorCode);
            error.put("message", outcome.errorMessage);
            error.put("data", outcome.errorData);
            message.put("error", error);
            reply.add(message);
        }
    }

    public final void appendResult(ArrayList reply) {
         if (!wrapResults) {
            Map message = new HashMap();
            message.put("result", outcome.result);
            reply.add(message);
        }
    }

    @Override
    public final ResultHandler getResultHandler() {
        return outcome;
    }
}
