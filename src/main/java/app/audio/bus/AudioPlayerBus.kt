package app.audio.bus

import at.apa.pdfwlclient.data.model.AudioPlayerObject
import io.reactivex.Flowable
import io.reactivex.processors.BehaviorProcessor
import io.reactivex.processors.FlowableProcessor
import timber.log.Timber

/**
 * BehaviorProcessor replays the latest player object to each new subscriber; nothing is replayed
 * before the first send.
 */
class AudioPlayerBus {
    private val subject: FlowableProcessor<AudioPlayerObject> = BehaviorProcessor.create<AudioPlayerObject>()

    fun send(audioPlayerObject: AudioPlayerObject) {
        Timber.d("RxAudioPlayerObjectBus send: ${audioPlayerObject.title}")

        subject.onNext(audioPlayerObject)
    }

    fun getStream(): Flowable<AudioPlayerObject> {
        return subject
    }

    val stream: Flowable<AudioPlayerObject>
        @JvmName("streamValue") get() = getStream()
}
