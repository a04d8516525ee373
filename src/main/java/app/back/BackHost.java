package app.back;

/** What a BackDispatch serves: an activity or fragment host. */
public interface BackHost {
}
