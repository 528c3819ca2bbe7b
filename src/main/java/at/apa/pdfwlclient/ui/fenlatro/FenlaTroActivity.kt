/*
 * Hosts FenlaTroFragment under a toolbar with up navigation. Callers open it through launch or
 * start, which pack a row config id, a title and two flags into intent extras. onCreate reads the
 * extras back and passes them to the fragment it creates.
 */
package at.apa.pdfwlclient.ui.fenlatro

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentTransaction
import app.ui.binding.ActivityFenlatroBinding
import at.apa.pdfwlclient.ui.BaseActivity
import at.apa.pdfwlclient.whitelabel.R

class FenlaTroActivity : BaseActivity() {

    companion object {
        /**
         * Delegates directly to start with the same arguments.
         */
        fun launch(activity: Activity, fenlaTroRowConfigId: Int, title: String?, isOpenedFromDashboard: Boolean, openDatePicker: Boolean) =
            start(activity, fenlaTroRowConfigId, title, isOpenedFromDashboard, openDatePicker)

        fun start(activity: Activity, fenlaTroRowConfigId: Int, title: String?, isOpenedFromDashboard: Boolean, openDatePicker: Boolean) {
            val intent = Intent(activity, FenlaTroActivity::class.java)
            val bundle = Bundle()
            // These keys must match the ones read back in onCreate.
            bundle.putInt("BUNDLE_FENLATRO_ROWCONFIGID", fenlaTroRowConfigId)
            bundle.putString("BUNDLE_FENLATRO_TITLE", title)
            bundle.putBoolean("BUNDLE_FENLATRO_ISOPENEDFROMDASHBOARD", isOpenedFromDashboard)
            bundle.putBoolean("BUNDLE_FENLATRO_OPENDATEPICKER", openDatePicker)
            intent.putExtras(bundle)
            activity.startActivity(intent)
        }
    }

    // region private fields

    private lateinit var binding: ActivityFenlatroBinding

    // endregion

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // inject dependencies
        activityComponent.inject(this)

        // view binding
        binding = ActivityFenlatroBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // setup toolbar
        setSupportActionBar(binding.toolbarInclude.toolbar)
        // Shows the up arrow in the toolbar.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // get values from intent to pass on to the fragment
        val title = intent.getStringExtra("BUNDLE_FENLATRO_TITLE")
        // A missing row config id becomes -1 and is passed on unchanged.
        val rowConfigId = intent.getIntExtra("BUNDLE_FENLATRO_ROWCONFIGID", -1)
        val isOpenedFromDashboard = intent.getBooleanExtra("BUNDLE_FENLATRO_ISOPENEDFROMDASHBOARD", false)
        // Missing boolean extras default to false.
        val openDatePicker = intent.getBooleanExtra("BUNDLE_FENLATRO_OPENDATEPICKER", false)

        // Only on first creation. After recreation the fragment manager restores FenlaTroFragment
        // itself, and replacing it again would discard its state.
        if (savedInstanceState == null) {
            // load content fragment
            val contentFragment = FenlaTroFragment.newInstance(
                rowConfigId,
                isOpenedFromDashboard,
                title,
                false,
                openDatePicker
            )
            // commitAllowingStateLoss does not throw if the activity state has already been saved,
            // but the transaction can then be lost. Replacing by tag leaves one fragment in the
            // container, which can be found later by that tag.
            supportFragmentManager.beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .replace(R.id.contentContainer, contentFragment, "FenlaTroFragment")
                .commitAllowingStateLoss()
        }
    }

}
