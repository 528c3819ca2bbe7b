package app.rxbus

import app.model.SelectedIssue
import r9.Subject
import r9.a_2
import t8.Observable
import java.util.Optional

class RxSelectedIssueBus {
    /**
     * Wrapped in Optional so clear() can emit "no selection" without a null item.
     */
    private val subject: Subject<Optional<SelectedIssue>> = a_2.create()
    fun clear() {
        subject.onNext(Optional.empty<SelectedIssue>())
    }

    fun send(selectedIssue: SelectedIssue) {
        subject.onNext(Optional.of(selectedIssue))
    }

    fun observe(): Observable<Optional<SelectedIssue>> {
        return subject
    }
}
