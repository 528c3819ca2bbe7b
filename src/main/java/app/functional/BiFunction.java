/*
 * Untyped two-argument function; callers must cast the Object result themselves.
 */
package app.functional;

public interface BiFunction {
    Object apply(Object arg1, Object arg2);
}
