package app.util

private val CDATA_REGEX = Regex("""<!\[CDATA\[(.*?)]]>""", RegexOption.DOT_MATCHES_ALL)

/**
 * Replaces the five predefined XML entities and numeric character references by their characters.
 * "&amp;" is replaced last, so "&amp;lt;" becomes "&lt;" and not "<".
 */
fun String.unescapeXml(): String =
    replace(Regex("&#(x[0-9a-fA-F]+|[0-9]+);")) { match ->
        val code = match.groupValues[1]
        val codePoint = if (code.startsWith("x")) code.substring(1).toIntOrNull(16) else code.toIntOrNull()
        codePoint?.let { String(Character.toChars(it)) } ?: match.value
    }
        .replace("&lt;", "<")
        .replace("&gt;", ">")
        .replace("&quot;", "\"")
        .replace("&apos;", "'")
        .replace("&amp;", "&")

/**
 * Removes CDATA wrappers, keeping their content: "<![CDATA[text]]>" becomes "text".
 */
fun stripCdata(text: String): String = text.replace(CDATA_REGEX, "$1")

@JvmName("stripCdataOf")
fun String.stripCdata(): String = stripCdata(this)
