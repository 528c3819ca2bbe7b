/*
 * Untyped boolean test on one Object; callers cast the argument as needed.
 */
package app.functional;

public interface Predicate {
    boolean test(Object arg);
}
