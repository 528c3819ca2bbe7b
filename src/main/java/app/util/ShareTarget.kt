/*
 * Wraps an ArticleField or MpsKey and exposes its name as keyString.
 */
package app.util

sealed class ShareTarget(val keyString: String) {

    data class Sharing(private val key: ArticleField) : ShareTarget(key.name)
    data class ShareLink(private val key: MpsKey) : ShareTarget(key.name)
}
