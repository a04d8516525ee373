package channel;

/** Where an operation's result or error goes. */
public interface ResultHandler {
    void success(Object result);

    void sendError(String message, Object details);
}
