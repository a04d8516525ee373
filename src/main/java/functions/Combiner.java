/*
 * Kotlin function type whose one method merges three untyped arguments into one result.
 */
package functions;

import kotlin.jvm.internal.FunctionBase;

public interface Combiner extends FunctionBase {
    Object combine(Object o, Object o1, Object o2);
}
