/*
 * Holds the current selected issue and replays the latest value to each new subscriber; Optional
 * lets clear express no selection, since RxJava 2 rejects null items.
 */
package app.rxbus

import app.model.SelectedIssue
import io.reactivex.processors.FlowableProcessor
import io.reactivex.processors.BehaviorProcessor
import io.reactivex.Flowable
import java.util.Optional

class RxSelectedIssueBus {
    private val subject: FlowableProcessor<Optional<SelectedIssue>> = BehaviorProcessor.create()
    fun clear() {
        subject.onNext(Optional.empty<SelectedIssue>())
    }

    fun send(selectedIssue: SelectedIssue) {
        subject.onNext(Optional.of(selectedIssue))
    }

    fun observe(): Flowable<Optional<SelectedIssue>> {
        return subject
    }
}
