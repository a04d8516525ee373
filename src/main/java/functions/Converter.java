/*
 * Kotlin function type whose one method maps one untyped value to another.
 */
package functions;

import kotlin.jvm.internal.FunctionBase;

public interface Converter extends FunctionBase {

    Object convert(Object o);
}
