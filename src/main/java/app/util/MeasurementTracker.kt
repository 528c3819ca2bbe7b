/*
 * Times the stages of loading an issue and keeps each issue's splits in an in-memory map until the
 * issue is stopped. start must come first: it creates the entry and opens the Overall split. After
 * that, startSplit and endSplit record when each item's stage starts and ends. stop closes the
 * Overall split, logs each stage's total time and its share of Overall, and drops the entry.
 */
package app.util

import timber.log.Timber


object MeasurementTracker {
    private val measurements = mutableMapOf<String, MeasureItem>()

    /**
     * Each stage total sums end minus start over all splits of that stage. Each share divides by
     * the Overall total as a double, so an Overall of 2000 ms and a download total of 500 ms
     * prints 25.00.
     */
    private fun logSummary(issueId: String) {
        val measurement = measurements[issueId]
        if (measurement != null) {
            val overallTimeInMs = measurement.splitList
                .filterKeys { key -> key.second == LoadStage.Overall }
                .values.sumOf { split -> split.endSplitInMs - split.startSplitInMs }
            val downloadTimeInMs = measurement.splitList
                .filterKeys { key -> key.second == LoadStage.Download }
                .values.sumOf { split -> split.endSplitInMs - split.startSplitInMs }
            val downloadTimeInPercentOfOverall = String.format("%.2f", downloadTimeInMs / overallTimeInMs.toDouble() * 100)
            val zipTimeInMs = measurement.splitList
                .filterKeys { key -> key.second == LoadStage.Zip }
                .values.sumOf { split -> split.endSplitInMs - split.startSplitInMs }
            val zipTimeInPercentOfOverall = String.format("%.2f", zipTimeInMs / overallTimeInMs.toDouble() * 100)
            val parsingTimeInMs = measurement.splitList
                .filterKeys { key -> key.second == LoadStage.Parsing }
                .values.sumOf { split -> split.endSplitInMs - split.startSplitInMs }
            val parsingTimeInPercentOfOverall = String.format("%.2f", parsingTimeInMs / overallTimeInMs.toDouble() * 100)
            val databaseTimeInMs = measurement.splitList
                .filterKeys { key -> key.second == LoadStage.Database }
                .values.sumOf { split -> split.endSplitInMs - split.startSplitInMs }
            val databaseTimeInPercentOfOverall = String.format("%.2f", databaseTimeInMs / overallTimeInMs.toDouble() * 100)

            val message = "\n" +
                    "Measure -> time (in ms) for issue: $issueId " + "\n" +
                    "--------------------------------------------------------------" + "\n" +
                    "overall    $overallTimeInMs" + "\n" +
                    "download   $downloadTimeInMs" +
                    "\t\t\t$downloadTimeInPercentOfOverall % of overallTimeInMs" + "\n" +
                    "zip        $zipTimeInMs" +
                    "\t\t\t$zipTimeInPercentOfOverall % of overallTimeInMs" + "\n" +
                    "parsing    $parsingTimeInMs" +
                    "\t\t\t$parsingTimeInPercentOfOverall % of overallTimeInMs" + "\n" +
                    "database   $databaseTimeInMs" +
                    "\t\t\t$databaseTimeInPercentOfOverall % of overallTimeInMs" + "\n" +
                    "--------------------------------------------------------------" + "\n"
            Timber.i(message)
        }
    }

    /**
     * The Overall split must be closed before the summary reads it. The entry is removed last, so
     * any later endSplit call for this issue only logs a warning.
     */
    fun stop(issueId: String) {
        endSplit(LoadStage.Overall, issueId, issueId)
        logSummary(issueId)
        measurements.remove(issueId)
    }

    fun endSplit(type: LoadStage, issueId: String, itemId: String) {
        // Warns when the issue or the item's split for this stage is missing. An existing split
        // only gets its end time set, so calling this twice keeps the later time.
        val split = measurements[issueId]?.splitList?.get(Pair(itemId, type))
        if (split !== null) {
            measurements[issueId]?.splitList
                ?.get(Pair(itemId, type))
                ?.endSplitInMs = System.currentTimeMillis()
        } else {
            Timber.w("Measure -> No split for $itemId/$type has been added")
        }
    }

    fun startSplit(type: LoadStage, issueId: String, itemId: String) {
        if (measurements[issueId] == null) {
            Timber.w("Measure -> Measurement for $issueId has not been started")
        } else {
            // Reusing an item id with the same stage replaces the earlier split and its start
            // time.
            measurements[issueId]?.splitList?.set(
                Pair(itemId, type),
                Split(type, itemId, System.currentTimeMillis())
            )
        }
    }

    fun start(issueId: String) {
        // Calling start again for a running issue replaces its entry and discards the splits
        // recorded so far.
        measurements[issueId] = MeasureItem(issueId)
        startSplit(LoadStage.Overall, issueId, issueId)
    }
}
