package app.audio.bus

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import timber.log.Timber

/**
 * Only subscribers active at send time receive the deleted issue ids.
 */
class IssueDeletedBus {
    private val subject: Subject<List<String>> = PublishSubject.create<List<String>>()

    fun send(issueIds: List<String>) {
        Timber.d("RxSendIssueDeletedStatusBus send: $issueIds")

        subject.onNext(issueIds)
    }

    fun getStream(): Observable<List<String>> {
        return subject
    }
}
