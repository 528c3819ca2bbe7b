/*
 * Activity that sets up a toolbar with an up arrow and the redeem title. On first creation it
 * places an AboCodeFragment into contentContainer, and the fragment does all the work. The up
 * arrow just finishes the activity. start opens it from any other activity.
 */
package at.apa.pdfwlclient.ui.abocode

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.fragment.app.FragmentTransaction
import app.ui.binding.ActivityAbocodeBinding
import at.apa.pdfwlclient.ui.BaseActivity
import at.apa.pdfwlclient.whitelabel.R

/**
 * Voucher entry outside the onboarding: hosts the AboCodeFragment below the app bar.
 */
class AboCodeActivity : BaseActivity() {

    private lateinit var binding: ActivityAbocodeBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAbocodeBinding.inflate(layoutInflater)
        activityComponent.inject(this)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbarInclude.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.onboarding_abocode_redeem)

        // On recreation the FragmentManager restores the fragment.
        if (savedInstanceState == null) {
            val transaction = supportFragmentManager.beginTransaction()
            // The open transition animates only this first placement.
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            transaction.replace(R.id.contentContainer, AboCodeFragment.newInstance(), "AboCodeFragment")
            // commitAllowingStateLoss lets the commit go through even if state was already saved;
            // the fragment may then be missing after a later restore.
            transaction.commitAllowingStateLoss()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up finishes this activity instead of navigating to a parent activity.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {

        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, AboCodeActivity::class.java))
        }
    }
}
