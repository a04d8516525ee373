package requests;

public enum ServiceStatus {
    PENDING,
    DONE;

    public boolean isDone() {
        return this == DONE;
    }
}
