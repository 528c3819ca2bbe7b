/*
 * Hosts RegionsFragment under a toolbar with an up arrow and an empty title. Leaving through the
 * up arrow is blocked until the fragment reports a selected region.
 */
package at.apa.pdfwlclient.ui.regions

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.fragment.app.FragmentTransaction
import app.ui.binding.ActivityRegionsBinding
import at.apa.pdfwlclient.ui.BaseActivity
import at.apa.pdfwlclient.whitelabel.R

class RegionsActivity : BaseActivity() {

    private lateinit var binding: ActivityRegionsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRegionsBinding.inflate(layoutInflater)
        // Dependencies are injected before the content view is set and before the fragment is
        // created.
        activityComponent.inject(this)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbarInclude.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = ""

        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it under the same tag.
        if (savedInstanceState == null) {
            val fragment = RegionsFragment.newInstance()
            val transaction = this.supportFragmentManager.beginTransaction()
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            transaction.replace(R.id.contentContainer, fragment, "RegionsFragment")
            // Allows the commit even if the activity state has already been saved, accepting that
            // this transaction may be lost.
            transaction.commitAllowingStateLoss()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The tag must match the one used in onCreate; if no fragment is found, nothing
            // happens, but the event still counts as handled.
            val regionsFragment = supportFragmentManager.findFragmentByTag("RegionsFragment") as? RegionsFragment
            regionsFragment?.let {
                if (it.hasSelectedRegion()) {
                    finish()
                } else {
                    // Keeps the user on this screen until a region is chosen.
                    showSnackbar(R.string.region_selection_needed)
                }
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {

        /**
         * Starts the screen with a plain intent carrying no extras.
         */
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, RegionsActivity::class.java))
        }
    }
}
