/*
 * Forwards a ResultHandler's success and errors to a Flutter MethodChannel.Result, reporting every
 * error under the fixed code sqlite_error with the given message and details.
 */
package channel;

import io.flutter.plugin.common.MethodChannel;

public final class ResultAdapter implements ResultHandler {
    public final MethodChannel.Result result;

    public ResultAdapter(MethodChannel.Result result) {
        this.result = result;
    }

    @Override
    public final void success(Object result) {
        this.result.success(result);
    }

    @Override
    public final void sendError(String message, Object details) {
        result.error("sqlite_error", message, details);
    }
}
