package app.datamanager

import rd.a_2

/**
 * Captures ids up front; the error callback receives only the Throwable.
 */
internal class DeleteErrorLogger(private val ids: List<String>) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        a_2.a.s(e, "triggerIssueDelete: Error - ids ($ids)", ids)
    }
}
