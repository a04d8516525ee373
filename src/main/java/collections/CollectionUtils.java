package collections;

import java.util.Arrays;
import java.util.List;

public final class CollectionUtils {
    // A fixed-size list over the array.
    public static List listOf(Object[] elements) {
        return Arrays.asList(elements);
    }
}
