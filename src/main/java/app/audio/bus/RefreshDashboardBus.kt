package app.audio.bus

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import java.util.Optional
import timber.log.Timber

/**
 * PublishSubject delivers only to current subscribers; a refresh sent before subscribing is lost.
 */
class RefreshDashboardBus {
    private val subject: Subject<Optional<String?>> = PublishSubject.create<Optional<String?>>()

    fun send(message: String) {
        Timber.d("RxRefreshDashboardWidget send: $message")

        // Every sent value is present; getStream never emits empty from this class.
        subject.onNext(Optional.of(message))
    }

    fun getStream(): Observable<Optional<String?>> {
        return subject
    }

    companion object
}
