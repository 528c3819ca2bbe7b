/*
 * Untyped one-argument callback whose whole effect lies in accept, since it returns nothing.
 */
package app.functional;

public interface Consumer2 {
    void accept(Object arg);
}
