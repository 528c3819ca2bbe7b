/*
 * Issue-delete failure callback that logs each throwable with the ids given at construction.
 */
package app.datamanager

import timber.log.Timber


internal class DeleteErrorLogger(private val ids: List<String>) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        Timber.wtf(e, "triggerIssueDelete: Error - ids ($ids)", ids)
    }
}
