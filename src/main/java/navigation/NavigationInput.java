package navigation;

/** A source of back events, told whether any handler would take one. */
public abstract class NavigationInput {
    public abstract void onEnabledChanged(boolean enabled);
}
