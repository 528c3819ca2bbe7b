package app.audio.bus

import at.apa.pdfwlclient.data.model.AudioPlayerObject
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject
import timber.log.Timber

/**
 * BehaviorSubject replays the latest player object to each new subscriber; nothing is replayed
 * before the first send.
 */
class AudioPlayerBus {
    private val subject: Subject<AudioPlayerObject> = BehaviorSubject.create<AudioPlayerObject>()

    fun send(audioPlayerObject: AudioPlayerObject) {
        Timber.d("RxAudioPlayerObjectBus send: ${audioPlayerObject.title}")

        subject.onNext(audioPlayerObject)
    }

    fun getStream(): Observable<AudioPlayerObject> {
        return subject
    }
}
