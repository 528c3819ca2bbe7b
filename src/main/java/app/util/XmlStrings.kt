package app.util

private val CDATA_REGEX = Regex("""<!\[CDATA\[(.*?)]]>""", RegexOption.DOT_MATCHES_ALL)

/**
 * Replaces the five predefined XML entities and numeric character references by their characters.
 * Each reference is replaced only once, so "&amp;lt;" becomes "&lt;" and not "<".
 */
fun String.unescapeXml(): String =
    replace(Regex("&(#x[0-9a-fA-F]+|#[0-9]+|lt|gt|quot|apos|amp);")) { match ->
        when (val code = match.groupValues[1]) {
            "lt" -> "<"
            "gt" -> ">"
            "quot" -> "\""
            "apos" -> "'"
            "amp" -> "&"
            else -> {
                val codePoint = if (code.startsWith("#x")) code.substring(2).toIntOrNull(16) else code.substring(1).toIntOrNull()
                codePoint?.let { String(Character.toChars(it)) } ?: match.value
            }
        }
    }

/**
 * Removes CDATA wrappers, keeping their content: "<![CDATA[text]]>" becomes "text".
 */
fun stripCdata(text: String): String = text.replace(CDATA_REGEX, "$1")

@JvmName("stripCdataOf")
fun String.stripCdata(): String = stripCdata(this)
