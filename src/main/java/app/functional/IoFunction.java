/*
 * Untyped one-argument function whose apply may throw IOException or NoSuchAlgorithmException.
 */
package app.functional;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

public interface IoFunction {
    Object apply(Object arg) throws IOException, NoSuchAlgorithmException;
}
