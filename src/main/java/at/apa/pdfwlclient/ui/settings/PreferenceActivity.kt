/*
 * Sets up the settings screen. It inflates the layout, injects, and makes the toolbar the action
 * bar with an Up arrow and a title. On first creation it places a PreferenceFragment in the
 * preference_fragment container, and the Up arrow finishes the activity.
 */
package at.apa.pdfwlclient.ui.settings

import android.os.Bundle
import android.view.MenuItem
import app.ui.binding.ActivityPreferencesBinding
import at.apa.pdfwlclient.ui.BaseActivity
import at.apa.pdfwlclient.whitelabel.R

/**
 * Hosts the settings screen (PreferenceFragment) below the app bar.
 */
class PreferenceActivity : BaseActivity() {

    private lateinit var binding: ActivityPreferencesBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPreferencesBinding.inflate(layoutInflater)
        activityComponent.inject(this)
        setContentView(binding.root)
        setSupportActionBar(binding.appbar.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.prefs_title)

        // On recreation the FragmentManager restores the fragment.
        if (savedInstanceState == null) {
            val fragment = PreferenceFragment()
            // commitNow adds the fragment at once, so its preferences exist before
            // scrollToPreference is called below.
            supportFragmentManager.beginTransaction()
                .replace(R.id.preference_fragment, fragment, "PreferenceFragment")
                .commitNow()
            // Coming from the automatic-deletion dialog, the deletion settings are scrolled into view.
            if (intent.getBooleanExtra("BUNDLE_KEY_COMING_FROM_AUTOMATIC_DELETION_DIALOG", false)) {
                // The string resource is passed to scrollToPreference as the key of the preference
                // to scroll to.
                fragment.scrollToPreference(getString(R.string.prefs_category_automatic_delete_title))
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Up closes this screen and goes back to whatever lies below it.
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
