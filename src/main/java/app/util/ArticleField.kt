/*
 * Names the article fields used as keys elsewhere in the app.
 */
package app.util

enum class ArticleField {
    APP_NAME,
    MUTATION_NAME,
    ISSUE_DATE,
    ARTICLE_TITLE
}
