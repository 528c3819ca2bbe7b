package app.util

import android.net.UrlQuerySanitizer

/**
 * Forwards each parsed query entry to the sanitizer that applies to its
 * parameter. Parameters without such a sanitizer are omitted.
 */
class SanitizingUrlQuerySanitizer : UrlQuerySanitizer() {
    override fun parseEntry(parameter: String, value: String) {
        // Names and values arrive URL-encoded and are decoded first.
        val name = unescape(parameter)
        // Null when the parameter has no sanitizer and unregistered parameters are not allowed.
        val sanitizer = getEffectiveValueSanitizer(name) ?: return
        addSanitizedEntry(name, sanitizer.sanitize(unescape(value)))
    }
}
