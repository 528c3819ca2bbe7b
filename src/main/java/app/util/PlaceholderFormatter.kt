/*
 * Fills a template by replacing every occurrence of each registered placeholder with its value's
 * text, in insertion order.
 */
package app.util

class PlaceholderFormatter(
    format: String,
    private val openingChar: Char?,
    private val closingChar: Char?
) {

    private val template: String = format

    private val values: MutableMap<String, Any> = mutableMapOf()

    fun format(): String {
        var result = template

        for (entry in values) {
            result = result.replace(entry.key, entry.value.toString())
        }
        return result
    }

    fun putValue(stringPlaceholder: ShareTarget, value: Any): PlaceholderFormatter {
        // The key is the placeholder wrapped in the two characters, so '{' and '}' around "name"
        // give "{name}". A null character adds nothing, and putting the same placeholder again
        // overwrites its value.
        this.values[(openingChar ?: "").toString() + stringPlaceholder.keyString + (closingChar ?: "")] = value
        return this
    }
}
