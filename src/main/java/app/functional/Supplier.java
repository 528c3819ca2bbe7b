/*
 * Untyped zero-argument source of an Object, left to callers to cast.
 */
package app.functional;

public interface Supplier {
    Object get();
}
