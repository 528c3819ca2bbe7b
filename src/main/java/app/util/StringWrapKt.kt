package app.util

/**
 * @param openingChar can be null, if only closingChar is used
 * @param closingChar can be null, if only openingChar is used
 */
fun String.wrapWith(openingChar: Char? = '{', closingChar: Char? = '}'): PlaceholderFormatter =
    PlaceholderFormatter(this, openingChar, closingChar)
