/*
 * Runnable that reports a failure to a Flutter method-channel result, using the exception's
 * message and no details. Action 0 sends code SAVE_FAILED and any other action sends
 * LIST_APPS_FAILED.
 */
package app.events;

import io.flutter.plugin.common.MethodChannel;

public final class ResultErrorTask implements Runnable {

    public final int action;

    public final MethodChannel.Result result;

    public final Exception exception;

    /**
     * The constructor takes result, exception and then action, which is not the order the fields
     * are declared in.
     */
    public ResultErrorTask(MethodChannel.Result result, Exception exception, int action) {
        this.action = action;
        this.result = result;
        this.exception = exception;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (action) {
            case 0: {
                result.error("SAVE_FAILED", this.exception.getMessage(), null);
                return;
            }
            default: {
                result.error("LIST_APPS_FAILED", this.exception.getMessage(), null);
                return;
            }
        }
    }
}
