package config;

public final class DebugConfig {
    // Whether failures are printed.
    public static boolean logEnabled = false;
}
