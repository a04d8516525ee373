package text;

public final class Labels {
    // Trace section names are limited to 127 characters.
    public static String toSectionName(String label) {
        return label.length() <= 127 ? label : label.substring(0, 127);
    }
}
