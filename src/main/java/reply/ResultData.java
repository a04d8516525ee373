package reply;

import channel.ResultHandler;

/** Keeps an operation's result or error for a batch reply. */
public final class ResultData implements ResultHandler {
    public Object result;
    public String errorCode;
    public String errorMessage;
    public Object errorData;

    @Override
    public final void success(Object result) {
        this.result = result;
    }

    @Override
    public final void sendError(String message, Object details) {
        // The same code that ResultAdapter sends.
        this.errorCode = "sqlite_error";
        this.errorMessage = message;
        this.errorData = details;
    }
}
