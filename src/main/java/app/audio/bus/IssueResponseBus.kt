package app.audio.bus

import at.apa.pdfwlclient.data.model.api.IssueResponse
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject
import timber.log.Timber

/**
 * New subscribers immediately get the most recent issue response, if any has been sent.
 */
class IssueResponseBus {
    private val subject: Subject<IssueResponse> = BehaviorSubject.create<IssueResponse>()

    fun send(issueResponse: IssueResponse) {
        Timber.d("RxIssueResponseBus -> send: $issueResponse.issueId")

        subject.onNext(issueResponse)
    }

    fun getStream(): Observable<IssueResponse> {
        return subject
    }
}
