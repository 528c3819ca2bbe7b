/*
 * Shows the title and HTML lead of a single playlist item. start packs the item into the launching
 * intent under the key "BUNDLE_PLAYLISTITEM". onCreate reads it back and fills the views, and the
 * toolbar's up button closes the screen.
 */
package at.apa.pdfwlclient.ui.audio

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.MenuItem
import androidx.core.text.HtmlCompat
import at.apa.pdfwlclient.data.model.PlaylistItem
import at.apa.pdfwlclient.ui.BaseActivity
import app.ui.binding.AudioPodcastDetailsBinding

class AudioPodcastDetailsActivity : BaseActivity() {

	private lateinit var binding: AudioPodcastDetailsBinding

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		activityComponent.inject(this)
		binding = AudioPodcastDetailsBinding.inflate(layoutInflater)
		setContentView(binding.root)

		setSupportActionBar(binding.toolbarInclude.toolbar)
		supportActionBar?.setDisplayHomeAsUpEnabled(true)
		supportActionBar?.title = ""

		when (val extras = intent.extras) {
			is Bundle -> {
				// If there are no extras or the key is absent, both text views stay as inflated; a
				// value under the key that is not a PlaylistItem makes the cast throw.
				extras["BUNDLE_PLAYLISTITEM"]?.let {
					val item = it as PlaylistItem
					binding.tvInfo.text = HtmlCompat.fromHtml(item.lead, 0)
					binding.tvInfo.movementMethod = LinkMovementMethod.getInstance();
					binding.tvTitle.text = item.title
				}
			}
		}

	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		return when (item.itemId) {
			android.R.id.home -> {
				finish()
				return true
			}
			else -> super.onOptionsItemSelected(item)
		}
	}


	companion object {

		private val TAG = AudioPodcastDetailsActivity::class.java.simpleName

		fun start(context: Context, playlistItem: PlaylistItem) {
			val intent = Intent(context, AudioPodcastDetailsActivity::class.java)
			// The key must match the one onCreate reads.
			intent.putExtra("BUNDLE_PLAYLISTITEM", playlistItem)
			context.startActivity(intent)
		}
	}
}
