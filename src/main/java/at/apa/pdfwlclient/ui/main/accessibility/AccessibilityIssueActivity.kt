/*
 * Lists one issue's ressorts on an accessible screen and opens text-to-speech playback for the
 * chosen ressort. onCreate reads the required issue id from the intent, attaches this activity to
 * the presenter and asks it to fetch the header and ressorts. The presenter's results come back
 * through showAccessibilityHeader, which fills the header text and the list. A click on a ressort
 * that has items goes back to the presenter to build an AudioPlayerObject, which arrives in
 * showAudioPlayer and launches the playlist screen. The presenter is attached in onCreate and
 * detached in onDestroy.
 */
package at.apa.pdfwlclient.ui.main.accessibility

import accessibility.AccessibilityPresenter
import accessibility.AudioPlayerView
import accessibility.model.AccessibilityIssueUiData
import accessibility.model.RessortWrapper
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.audio.bus.AudioPlayerBus
import app.stats.StatsEvent
import app.stats.StatsEventType
import app.stats.StatsManager
import app.ui.binding.ActivityAccessibilityIssueBinding
import app.util.accessibilityClick
import app.util.addDivider
import at.apa.pdfwlclient.data.model.AudioPlayerObject
import at.apa.pdfwlclient.ui.BaseActivity
import at.apa.pdfwlclient.ui.audio.AudioTTSPlaylistActivity
import at.apa.pdfwlclient.whitelabel.R
import javax.inject.Inject
import timber.log.Timber

class AccessibilityIssueActivity : BaseActivity(), AudioPlayerView {

    private lateinit var binding: ActivityAccessibilityIssueBinding
    /**
     * Set once in onCreate from the EXTRA_ISSUE_ID extra; used for the fetch and handed on to the
     * playlist screen.
     */
    private lateinit var issueId: String

    @Inject
    lateinit var statsManager: StatsManager
    @Inject
    lateinit var rxAudioPlayerObjectBus: AudioPlayerBus

    @Inject
    lateinit var accessibilityIssuePresenter: AccessibilityPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityComponent.inject(this)

        binding = ActivityAccessibilityIssueBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // A missing extra throws at once, so the screen cannot run without an id; createIntent
        // puts the id under this key.
        issueId = intent.getStringExtra("EXTRA_ISSUE_ID")
            ?: throw IllegalStateException("Must pass issue id with key EXTRA_ISSUE_ID to activity.")

        Timber.d("Accessibility -> issue id: $issueId")

        setSupportActionBar(binding.toolbarContainer.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The title is left blank; the issue name appears in the header text instead.
        supportActionBar?.title = ""

        // Attaching before the fetch starts gives the presenter a view to deliver results to.
        accessibilityIssuePresenter.attachView(this)
        loadIssue()
    }

    private fun loadIssue() {
        // The spinner shows and the list stays hidden until showAccessibilityHeader swaps them
        // back.
        binding.progressLoading.visibility = View.VISIBLE
        binding.ressortRecyclerview.visibility = View.GONE
        accessibilityIssuePresenter.fetchHeaderAndRessorts2(issueId)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        when (item.itemId) {
            // The toolbar up arrow just closes this screen.
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }

    override fun onResume() {
        super.onResume()
        // Logged on every resume, so coming back from the playlist screen logs the overview event
        // again.
        statsManager.logEvent(StatsEvent(StatsEventType.AccessibilityRessortOverview))
    }

    override fun onDestroy() {
        // Detaching before super stops the presenter from calling into a view that is being
        // destroyed.
        accessibilityIssuePresenter.detachView()
        super.onDestroy()
    }

    @SuppressLint("SetTextI18n")
    override fun showAccessibilityHeader(accessibilityIssueUiData: AccessibilityIssueUiData) {
        Timber.d("Accessibility -> onAccessibilityIssueUiDataFetched() with ui data: $accessibilityIssueUiData")

        binding.progressLoading.visibility = View.GONE
        binding.ressortRecyclerview.visibility = View.VISIBLE

        // Joins issueName and issueNameWithDate with a single space.
        binding.accessibilityIssueHeader.text = "${accessibilityIssueUiData.issueName} ${accessibilityIssueUiData.issueNameWithDate}"
        binding.accessibilityIssueHeader.accessibilityClick()

        // The adapter is built from the ressorts delivered with this header data and replaces any
        // earlier one.
        val ressortAdapter = RessortAdapter(this, accessibilityIssueUiData.ressorts)
        with(binding.ressortRecyclerview) {
            layoutManager = LinearLayoutManager(this@AccessibilityIssueActivity)
            adapter = ressortAdapter
            addDivider(R.drawable.divider_accessibility_shelf)
        }

        // The listener captures this delivery's data, so the audio object gets its issue name,
        // dated name and thumbnail along with the clicked ressort.
        ressortAdapter.setItemClickListener { ressortWrapper ->
            accessibilityIssuePresenter.createAudioPlayerObject(
                this, accessibilityIssueUiData.issueName, accessibilityIssueUiData.issueNameWithDate, accessibilityIssueUiData.thumbnailUrl, ressortWrapper
            )
        }
    }

    override fun showAudioPlayer(audioPlayerObject: AudioPlayerObject) {
        Timber.d("Accessibility -> onAudioPlayerObjectCreated() with audio player object: $audioPlayerObject")
        // selectedNewsItemId is null when the playlist is empty or every item is a section;
        // autoStart is passed as false.
        AudioTTSPlaylistActivity.launch(
            activity = this,
            type = AudioTTSPlaylistActivity.TTSType.Accessibility,
            issueId = issueId,
            audioPlayerObject = audioPlayerObject,
            rxAudioPlayerObjectBus = rxAudioPlayerObjectBus,
            // start with the first playlist item that is not a section
            selectedNewsItemId = audioPlayerObject.playListItems.find { !it.isSection }?.id,
            autoStart = false
        )
    }

    /**
     * Adapter over a fixed list of ressort wrappers; the list does not change after construction.
     */
    private class RessortAdapter(
        private val context: Context,
        private val ressortWrappers: List<RessortWrapper>
    ) : RecyclerView.Adapter<RessortAdapter.RessortViewHolder>() {

        /**
         * Stays null until setItemClickListener is called, and any click before then is dropped.
         */
        private var itemClickListener: ((RessortWrapper) -> Unit)? = null

        class RessortViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val wrapper: TextView = view.findViewById(R.id.accessibility_issue_ressort_wrapper)
        }

        /**
         * The clicked view is accepted but unused; only the wrapper reaches the listener.
         */
        private fun dispatchClick(wrapper: RessortWrapper, view: View) {
            itemClickListener?.invoke(wrapper)
        }

        fun setItemClickListener(callback: (RessortWrapper) -> Unit) {
            itemClickListener = callback
        }

        override fun getItemCount(): Int = ressortWrappers.size

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(viewHolder: RessortViewHolder, position: Int) {
            val ressortWrapper = ressortWrappers[position]
            // The format arguments are name, cardinality, title and item count, in that order, so
            // a ressort with 3 items passes 3 last.
            viewHolder.wrapper.text = context.getString(
                R.string.accessibility_issue_ressort_description,
                ressortWrapper.name,
                ressortWrapper.cardinality,
                ressortWrapper.title,
                ressortWrapper.items.size
            )

            // Only ressorts with items get a click listener; the else branch clears one left on a
            // recycled holder, so an empty ressort never triggers a click.
            if (ressortWrapper.items.isNotEmpty()) {
                viewHolder.wrapper.setOnClickListener { view ->
                    dispatchClick(
                        ressortWrapper,
                        view
                    )
                }
            }
            else {
                viewHolder.wrapper.setOnClickListener(null)
            }
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RessortViewHolder {
            // attachToRoot is false because RecyclerView adds the item view to the parent itself.
            val view = LayoutInflater.from(viewGroup.context).inflate(
                R.layout.item_accessibility_issue_ressort,
                viewGroup,
                false
            )
            return RessortViewHolder(view)
        }
    }

    companion object {
        /**
         * Puts the id under the same key that onCreate requires.
         */
        fun createIntent(activity: Activity, issueId: String): Intent {
            val intent = Intent(activity, AccessibilityIssueActivity::class.java)
            intent.putExtra("EXTRA_ISSUE_ID", issueId)
            return intent
        }
    }
}
