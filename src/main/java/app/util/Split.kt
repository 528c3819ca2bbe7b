/*
 * Holds a load stage, an item id, and start and end times in milliseconds.
 */
package app.util

data class Split(
    private val splitType: LoadStage,
    private val itemId: String,
    val startSplitInMs: Long = 0L, var endSplitInMs: Long = 0L
)
