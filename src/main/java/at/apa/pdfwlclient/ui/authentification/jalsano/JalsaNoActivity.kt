/*
 * Decides which sign-in or purchase screen to show in its content container, based on the launch
 * extras and the app configuration. Callers build the launch intent with createIntent or
 * newIntent, which store issue, mutation, error and mode values under fixed extra keys that the
 * rest of the activity reads back. On first creation, onCreate injects dependencies and attaches
 * the activity to the presenter. It then either shows a login screen directly or asks the
 * presenter to check native in-app purchase availability. The availability check is answered in
 * showIapAvailability, the IapView callback, which shows the purchase fragment or falls back to
 * login. The presenter is attached before any check and detached in onDestroy.
 */
package at.apa.pdfwlclient.ui.authentification.jalsano

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.Toast
import androidx.fragment.app.FragmentTransaction
import app.config.AppConfig
import app.jalsano.IapView
import app.jalsano.NativeIapPresenter
import app.ui.binding.JalsaNoActivityBinding
import at.apa.pdfwlclient.ui.BaseActivity
import at.apa.pdfwlclient.ui.authentification.appauth.AppAuthFragment
import at.apa.pdfwlclient.whitelabel.R
import javax.inject.Inject

class JalsaNoActivity : BaseActivity(), IapView {

    /**
     * App configuration; here it is read only through isLoginAvailable, which decides whether a
     * login fallback exists.
     */
    @Inject
    lateinit var assetHelper: AppConfig

    /**
     * Injected in onCreate before attachView, and detached in onDestroy, so it must not be used
     * outside that window.
     */
    @Inject
    lateinit var jalsaNoActivityPresenter: NativeIapPresenter

    private lateinit var binding: JalsaNoActivityBinding

    companion object {
        /**
         * Null strings are stored as null, so getStringExtra later returns null for them; booleans
         * default to false. FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance in the task
         * forward instead of stacking a new one. That instance keeps reading the intent it was
         * created with, because getIntent is never replaced here.
         */
        fun createIntent(
            context: Context,
            clickedIssueId: String? = null,
            mutationName: String? = null,
            mutationShortcut: String? = null,
            date: String? = null,
            newsItemId: String? = null,
            thumbnail: String? = null,
            aboResultCode: String? = null,
            customerErrorMessage: String? = null,
            customerErrorCode: String? = null,
            loginOnly: Boolean = false,
            onlyShowSubscriptions: Boolean = false,
            appAuthEnabled: Boolean = false
        ): Intent {
            val intent = Intent(context, JalsaNoActivity::class.java)
            val bundle = Bundle().apply {
                putString("BUNDLE_ISSUE_ID", clickedIssueId)
                putString("BUNDLE_MUTATIONNAME", mutationName)
                putString("BUNDLE_MUTATION_SHORTCUT", mutationShortcut)
                putString("BUNDLE_ISSUEDATE", date)
                putString("BUNDLE_NEWSITEM_ID", newsItemId)
                putString("BUNDLE_ISSUETHUMBNAIL", thumbnail)
                putString("BUNDLE_ABO_RESULTCODE", aboResultCode)
                putString("BUNDLE_ABO_CUSTOMERERRORMESSAGE", customerErrorMessage)
                putString("BUNDLE_ABO_CUSTOMERERRORCODE", customerErrorCode)
                putBoolean("BUNDLE_LOGIN_ONLY", loginOnly)
                putBoolean("BUNDLE_ONLYSHOWSUBSCRIPTIONS", onlyShowSubscriptions)
                putBoolean("BUNDLE_APPAUTHENABLED", appAuthEnabled)
            }

            intent.apply {
                putExtras(bundle)
                flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            }

            return intent
        }

        /**
         * Forwards every argument unchanged and in the same order to createIntent.
         */
        fun newIntent(
            context: Context,
            clickedIssueId: String? = null,
            mutationName: String? = null,
            mutationShortcut: String? = null,
            date: String? = null,
            newsItemId: String? = null,
            thumbnail: String? = null,
            aboResultCode: String? = null,
            customerErrorMessage: String? = null,
            customerErrorCode: String? = null,
            loginOnly: Boolean = false,
            onlyShowSubscriptions: Boolean = false,
            appAuthEnabled: Boolean = false
        ): Intent = createIntent(
            context, clickedIssueId, mutationName, mutationShortcut, date, newsItemId, thumbnail,
            aboResultCode, customerErrorMessage, customerErrorCode, loginOnly, onlyShowSubscriptions, appAuthEnabled
        )
    }

    /**
     * Passes the same five extras as showLoginFragment. replace swaps out whatever fragment
     * currently sits in contentContainer.
     */
    private fun showAppAuthFragment() {
        val appAuthfragment = AppAuthFragment.newInstance(
            intent.getStringExtra("BUNDLE_ISSUE_ID"),
            intent.getStringExtra("BUNDLE_NEWSITEM_ID"),
            intent.getStringExtra("BUNDLE_ABO_RESULTCODE"),
            intent.getStringExtra("BUNDLE_ABO_CUSTOMERERRORMESSAGE"),
            intent.getStringExtra("BUNDLE_ABO_CUSTOMERERRORCODE")
        )

        supportFragmentManager.beginTransaction().run {
            setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            replace(R.id.contentContainer, appAuthfragment, AppAuthFragment::class.java.simpleName)
            // Lets the commit go through even after the activity state has been saved, for example
            // when the availability answer arrives late. The transaction may then be missing after
            // a restore.
            commitAllowingStateLoss()
        }
    }

    /**
     * Chosen instead of the AppAuth screen whenever BUNDLE_APPAUTHENABLED is false.
     */
    private fun showLoginFragment() {
        val loginFragment = LoginFragment.newInstance(
            intent.getStringExtra("BUNDLE_ISSUE_ID"),
            intent.getStringExtra("BUNDLE_NEWSITEM_ID"),
            intent.getStringExtra("BUNDLE_ABO_RESULTCODE"),
            intent.getStringExtra("BUNDLE_ABO_CUSTOMERERRORMESSAGE"),
            intent.getStringExtra("BUNDLE_ABO_CUSTOMERERRORCODE")
        )

        supportFragmentManager.beginTransaction().run {
            setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            replace(R.id.contentContainer, loginFragment, LoginFragment::class.java.simpleName)
            commitAllowingStateLoss()
        }
    }

    /**
     * A non-empty customer message wins over the result code. For example, ("Card expired",
     * "DENY") shows "Card expired", while ("", "DENY") shows the deny string. ERROR and AUTH_ERROR
     * map to the same text.
     */
    fun showError(customerErrorMessage: String?, aboResultCode: String?) {
        if (customerErrorMessage?.isNotEmpty() == true) {
            showMessage(customerErrorMessage!!)
        } else if (aboResultCode?.isNotEmpty() == true) {
            // Stays empty for any result code not listed below.
            var errorText = ""
            when (aboResultCode) {
                //Login Errors
                "ERROR" -> errorText = getString(R.string.native_auth_errorcode_autherror)
                "DENY" -> errorText = getString(R.string.native_auth_errorcode_deny)
                "AUTH_ERROR" -> errorText = getString(R.string.native_auth_errorcode_autherror)
            }

            showMessage(errorText)
        }
    }

    private fun showMessage(message: String) = showSnackbarText(message)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must come first, because the presenter and config are lateinit and attachView
        // would otherwise throw.
        this.activityComponent.inject(this)
        jalsaNoActivityPresenter.attachView(this)

        binding = JalsaNoActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar.toolbar)
        supportActionBar?.run {
            setDisplayShowHomeEnabled(true)
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowTitleEnabled(true)
            setHomeButtonEnabled(true)
        }

        // After recreation the FragmentManager restores the fragment already in contentContainer.
        // Running this again would replace that restored screen and repeat the availability check.
        if (savedInstanceState == null) {
            // Login-only mode skips the purchase check entirely.
            if (intent.getBooleanExtra("BUNDLE_LOGIN_ONLY", false)) {
                if (assetHelper.isLoginAvailable()) {
                    if (intent.getBooleanExtra("BUNDLE_APPAUTHENABLED", false)) {
                        showAppAuthFragment()
                    } else {
                        showLoginFragment()
                    }
                } else {
                    // There is no screen to show, so the activity closes itself. The Toast still
                    // uses this activity as its context while it finishes.
                    finish()
                    Toast.makeText(
                        this,
                        "Trying to open native LoginFragment (loginonly) when login is not available: branding gone wrong",
                        Toast.LENGTH_LONG
                    ).show()
                }
            } else {
                // The outcome is handled in showIapAvailability, which picks the fragment.
                jalsaNoActivityPresenter.checkNativeIap()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        jalsaNoActivityPresenter.detachView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar up arrow behaves like the back button. The super result is still returned
        // afterwards.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * When available, JalsaNoFragment gets all nine string extras plus both flags. Otherwise the
     * same login or AppAuth fallback as the login-only branch in onCreate is used.
     */
    override fun showIapAvailability(isAvailable: Boolean) {
        if (isAvailable) {
            val nativeAuthfragment = JalsaNoFragment.newInstance(
                intent.getStringExtra("BUNDLE_ISSUE_ID"),
                intent.getStringExtra("BUNDLE_MUTATIONNAME"),
                intent.getStringExtra("BUNDLE_MUTATION_SHORTCUT"),
                intent.getStringExtra("BUNDLE_ISSUEDATE"),
                intent.getStringExtra("BUNDLE_NEWSITEM_ID"),
                intent.getStringExtra("BUNDLE_ISSUETHUMBNAIL"),
                intent.getStringExtra("BUNDLE_ABO_RESULTCODE"),
                intent.getStringExtra("BUNDLE_ABO_CUSTOMERERRORMESSAGE"),
                intent.getStringExtra("BUNDLE_ABO_CUSTOMERERRORCODE"),
                intent.getBooleanExtra("BUNDLE_ONLYSHOWSUBSCRIPTIONS", false),
                intent.getBooleanExtra("BUNDLE_APPAUTHENABLED", false),
            )

            supportFragmentManager.beginTransaction().run {
                setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                replace(R.id.contentContainer, nativeAuthfragment, JalsaNoFragment::class.java.simpleName)
                commitAllowingStateLoss()
            }
        } else {
            if (assetHelper.isLoginAvailable()) {
                if (intent.getBooleanExtra("BUNDLE_APPAUTHENABLED", false)) {
                    showAppAuthFragment()
                } else {
                    showLoginFragment()
                }
            } else {
                // Reached only when neither purchase nor login is possible, so the activity closes
                // instead of showing an empty container.
                finish()
                Toast.makeText(
                    this, "Trying to open jalsaNo when payment & login are not available: branding gone wrong",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

}
