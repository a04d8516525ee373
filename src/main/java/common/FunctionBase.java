package common;

/** The marker that the function interfaces extend. */
public interface FunctionBase {
}
