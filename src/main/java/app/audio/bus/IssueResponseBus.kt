/*
 * Keeps the latest issue response in a BehaviorProcessor, so a subscriber that joins late first
 * receives the most recent response. post is only another name for send, and stream and getStream
 * both return the same processor.
 */
package app.audio.bus

import at.apa.pdfwlclient.data.model.api.IssueResponse
import io.reactivex.Flowable
import io.reactivex.processors.BehaviorProcessor
import io.reactivex.processors.FlowableProcessor
import timber.log.Timber

class IssueResponseBus {
    private val subject: FlowableProcessor<IssueResponse> = BehaviorProcessor.create<IssueResponse>()

    fun send(issueResponse: IssueResponse) {
        Timber.d("RxIssueResponseBus -> send: $issueResponse.issueId")

        subject.onNext(issueResponse)
    }

    fun getStream(): Flowable<IssueResponse> {
        return subject
    }

    val stream: Flowable<IssueResponse>
        @JvmName("streamValue") get() = getStream()

    fun post(issueResponse: IssueResponse) = send(issueResponse)
}
