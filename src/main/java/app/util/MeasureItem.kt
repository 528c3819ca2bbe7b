/*
 * Holds one issue's timing splits, keyed by item id and load stage.
 */
package app.util

data class MeasureItem(
    private val issueId: String,
    val splitList: MutableMap<Pair<String, LoadStage>, Split> = mutableMapOf()
)
