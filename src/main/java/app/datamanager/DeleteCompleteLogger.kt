package app.datamanager

import rd.a_2

/**
 * Stateless, so one shared object serves every delete completion callback.
 */
internal object DeleteCompleteLogger : (List<String>) -> Unit {
    override fun invoke(ids: List<String>) {
        a_2.a.a("triggerIssueDelete: onComplete - ids ($ids)")
    }
}
