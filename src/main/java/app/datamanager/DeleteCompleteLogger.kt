/*
 * Completion callback that logs the ids of an issue delete at verbose level.
 */
package app.datamanager

import timber.log.Timber


internal object DeleteCompleteLogger : (List<String>) -> Unit {
    override fun invoke(ids: List<String>) {
        Timber.v("triggerIssueDelete: onComplete - ids ($ids)")
    }
}
