/*
 * Returns the SHA-256 digest of a string's UTF-8 bytes as lowercase hexadecimal, two digits per
 * byte.
 */
package app.util

import java.security.MessageDigest

object Sha256Hasher {

    fun sha256Hex(s: String): String {
        val md = MessageDigest.getInstance("SHA-256")
        return md.digest(s.toByteArray(Charsets.UTF_8))
            .joinToString("") { byte -> "%02x".format(byte) }
    }
}
