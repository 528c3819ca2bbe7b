package app.audio.bus

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import timber.log.Timber

/**
 * Status changes are not replayed; a late subscriber misses earlier ones.
 */
class IssueStatusBus {

    data class Status(
        val isActive: Boolean,
        val issueId: String
    )

    private val subject: Subject<Status> = PublishSubject.create<Status>()

    fun send(issueStatus: Status) {
        Timber.d("send: $issueStatus")

        subject.onNext(issueStatus)
    }

    fun getStream(): Observable<Status> = subject
}
