/*
 * Pairs each analytics content kind with the short code string it carries.
 */
package app.analytics

enum class ContentType(val code: String) {
    PAGE(""),
    EVENT("ct"),
    FORM("fn"),
    MEDIA("mi")
}
