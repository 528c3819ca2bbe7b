/*
 * Builds a VideoView in code, centred in a FrameLayout, with a MediaController for the playback
 * controls. onCreate picks the source from the intent extras. A non-empty video URL plays at once.
 * Otherwise the add-on is loaded through IssueModelDatabaseHelper on an IO thread and played on
 * the main thread. The activity finishes when neither kind of extra is given, when the add-on has
 * no usable file and no URL, or when the load fails.
 */
package at.apa.pdfwlclient.ui.video

import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.MediaController
import android.widget.VideoView
import at.apa.pdfwlclient.data.local.IssueModelDatabaseHelper
import at.apa.pdfwlclient.ui.BaseActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import javax.inject.Inject
import timber.log.Timber

/**
 * Plays a video full screen: either the URL given in BUNDLE_VIDEO_URL (video casts) or the video
 * add-on BUNLDE_ADDONID of issue BUNDLE_ISSUE_ID (article reader). A downloaded add-on file is
 * played from disk, otherwise the add-on's URL is streamed.
 */
class VideoActivity : BaseActivity() {

    @Inject
    lateinit var issueModelDatabaseHelper: IssueModelDatabaseHelper

    private lateinit var videoView: VideoView
    /**
     * Disposed in onDestroy, so a late result never reaches a destroyed activity.
     */
    private var addOnDisposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityComponent.inject(this)

        videoView = VideoView(this)
        val container = FrameLayout(this)
        container.addView(
            videoView,
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
        )
        setContentView(container)
        videoView.setMediaController(MediaController(this).also { it.setAnchorView(videoView) })
        // Only logs. Returning false marks the error as not handled here, so VideoView's default
        // error handling still runs.
        videoView.setOnErrorListener { _, what, extra ->
            Timber.w("VideoActivity: playback error what=$what extra=$extra")
            false
        }

        val videoUrl = intent.getStringExtra("BUNDLE_VIDEO_URL")
        // The key has to match the one the caller put into the intent, character for character.
        val addOnId = intent.getStringExtra("BUNLDE_ADDONID")
        val issueId = intent.getStringExtra("BUNDLE_ISSUE_ID")
        // The URL wins when both kinds of extras are present.
        if (!videoUrl.isNullOrEmpty()) {
            play(Uri.parse(videoUrl))
        } else if (addOnId != null && issueId != null) {
            addOnDisposable = issueModelDatabaseHelper.loadAddOn(addOnId, issueId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ addOn ->
                    val file = if (addOn.directory != null && addOn.filename != null) File(addOn.directory, addOn.filename!!) else null
                    when {
                        // Example: when the downloaded file exists, it is played from disk. When
                        // it is gone but the add-on has a URL, the URL is streamed instead.
                        file != null && file.exists() -> play(Uri.fromFile(file))
                        !addOn.url.isNullOrEmpty() -> play(Uri.parse(addOn.url))
                        else -> {
                            Timber.w("VideoActivity: add-on $addOnId has no video")
                            finish()
                        }
                    }
                }) { error ->
                    Timber.e(error, "VideoActivity: add-on $addOnId of issue $issueId not found")
                    // A failed load ends the activity instead of leaving an empty player.
                    finish()
                }
        } else {
            Timber.w("VideoActivity: started without a video")
            finish()
        }
    }

    private fun play(uri: Uri) {
        Timber.d("VideoActivity: play $uri")
        // setVideoURI prepares the video asynchronously, and the start request is kept until
        // preparation is done.
        videoView.setVideoURI(uri)
        videoView.start()
    }

    override fun onDestroy() {
        addOnDisposable?.dispose()
        // stopPlayback releases the player held by the VideoView.
        videoView.stopPlayback()
        super.onDestroy()
    }
}
