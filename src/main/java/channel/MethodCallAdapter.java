/*
 * Adapts a Flutter MethodCall and its Result to BaseOperation. The method name and arguments are
 * read from the call, and replies go through a ResultAdapter that forwards them to the Flutter
 * result.
 */
package channel;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import operation.BaseOperation;

public final class MethodCallAdapter extends BaseOperation {
    public final MethodCall call;
    public final ResultAdapter resultAdapter;

    public MethodCallAdapter(MethodCall call, MethodChannel.Result result) {
        super(20);
        this.call = call;
        // One ResultAdapter is created for each call, so getResultHandler returns the same
        // instance every time.
        this.resultAdapter = new ResultAdapter(result);
    }

    @Override
    public final boolean hasTransactionId() {
        return call.hasArgument("transactionId");
    }

    @Override
    public final String getMethod() {
        return call.method;
    }

    @Override
    public final Object getArgument(String key) {
        return call.argument(key);
    }

    @Override
    public final ResultHandler getResultHandler() {
        return resultAdapter;
    }
}
