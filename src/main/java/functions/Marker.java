/*
 * Kotlin function type that adds no methods beyond those inherited from FunctionBase.
 */
package functions;

import kotlin.jvm.internal.FunctionBase;

public interface Marker extends FunctionBase {
}
