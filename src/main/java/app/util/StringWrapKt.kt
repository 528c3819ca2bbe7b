package app.util

/**
 * @param openingChar can be null, if only closingChar is used
 * @param closingChar can be null, if only openingChar is used
 */
fun String.wrapWith(openingChar: Char? = '{', closingChar: Char? = '}'): PlaceholderFormatter =
    PlaceholderFormatter(this, openingChar, closingChar)

@JvmName("wrapText")
fun wrapWith(text: String, openingChar: Char? = '{', closingChar: Char? = '}'): PlaceholderFormatter =
    text.wrapWith(openingChar, closingChar)
