/*
 * Connects the data manager, preferences, branding config and helpers to the main activity view.
 * It decides when to show the automatic-deletion guidance and the rating dialog, routes string
 * messages from a bus to view navigation, builds the drawer header text, and shows the
 * feedback/info and update dialogs. Database counts, download size and update info are read on the
 * io scheduler and handled on the main thread, with disposables added to the inherited
 * subscriptions collection. Methods that touch the UI go through the nullable view and its
 * context, so they do nothing when either is missing.
 */
package app.callback2

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.StyleSpan
import android.view.MenuItem
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import app.audio.bus.StringMessageBus
import app.config.AppConfig
import app.config.LoginHelper
import app.config.PreferencesHelper
import app.datamanager.DataManager
import userguidance.UserGuidanceType
import app.util.AppUtils
import app.util.DateUtil
import app.util.DialogUtils
import app.util.DisposableUtils
import app.util.FeedbackMailBuilder
import app.util.IssueFiles
import app.util.formatFileSize
import at.apa.pdfwlclient.data.model.api.Device
import at.apa.pdfwlclient.data.model.api.Region
import at.apa.pdfwlclient.ui.BasePresenter
import at.apa.pdfwlclient.ui.dialog.userguidancebottomsheet.UserGuidanceBottomSheetFragment
import at.apa.pdfwlclient.ui.main.MainActivity
import at.apa.pdfwlclient.whitelabel.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import app.rx.observer.ResourceSubscriber
import java.util.Optional
import timber.log.Timber

/**
 * This class handles interactions between model and view.
 */
class MainPresenter(private val dataManager: DataManager, private val rxStringMessageBus: StringMessageBus,
                    private val preferencesHelper: PreferencesHelper, private val assetsHelper: AppConfig,
                    private val fileUtil: IssueFiles, private val loginHelper: LoginHelper,
                    private val feedbackHelper: FeedbackMailBuilder, private val dateUtil: DateUtil) : BasePresenter<NewsNavigator>() {

    /**
     * Keeps the current message bus subscription so that a repeated subscribeToMessageBus call
     * disposes it before subscribing again, leaving at most one active listener.
     */
    private var subscription: Disposable? = null

    private fun showAutomaticDeletionDialog(downloadedIssuesInfo: DownloadedIssuesInfo) {
        // Expects the view to be a MainActivity or null; a null view skips the dialog, while a
        // non-null view of another type makes this cast throw.
        val mainActivity = view as MainActivity?
        mainActivity?.apply {
            val fragment = UserGuidanceBottomSheetFragment.newInstance(
                    UserGuidanceType.USERGUIDANCE_AUTOMATIC_DELETE,
                    downloadedIssuesInfo.numberOfIssues,
                    downloadedIssuesInfo.usedDiskSpace
            )
            fragment.showOnce(supportFragmentManager, currentFragmentTag)
        }
    }

    /**
     * Zips the downloaded-issue count from the database with the download directory size, computed
     * lazily inside fromCallable, into one DownloadedIssuesInfo, then applies the gate check on
     * the main thread.
     */
    @SuppressLint("CheckResult")
    fun checkAutomaticDeletion() {

        dataManager.issueModelDatabaseHelper.countDownloadedIssues().let { downloadedIssues ->
            Single.fromCallable { fileUtil.downloadSize }.let { appDiskSpace ->
                Single.zip(downloadedIssues, appDiskSpace) { downloadedIssuesTmp, usedDiskSpace ->
                    DownloadedIssuesInfo(downloadedIssuesTmp.toInt(), usedDiskSpace)
                }
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).unsubscribeOn(Schedulers.io()).subscribe { downloadedIssuesInfo ->

                Timber.d("AutomaticDeletion -> user guidance: downloadedIssues=${downloadedIssuesInfo.numberOfIssues}, usedDiskSpace=${downloadedIssuesInfo.usedDiskSpace}")

                // Guidance is only considered while the automatic deletion setting is off.
                if (!preferencesHelper.isSettingsAutomaticDeletionEnabled) {
                    val gate = 30L
                    val lastGate = preferencesHelper.getAutomaticdeletionLastGate(gate)
                    Timber.d("AutomaticDeletion -> Check if automatic deletion user guidance needs to be shown: gate=$gate, lastGate=$lastGate, downloadedIssues=${downloadedIssuesInfo.numberOfIssues}")
                    // The dialog shows once the count reaches the stored gate, for example 45
                    // issues against a last gate of 30.
                    if (downloadedIssuesInfo.numberOfIssues - lastGate >= 0) {
                        // Rounds the count down to a multiple of 30 and adds 30: 45 gives 45 + 30
                        // - 15 = 60 and 60 gives 90, so the next prompt waits until the count
                        // reaches the next multiple.
                        val newGate = downloadedIssuesInfo.numberOfIssues + gate - (downloadedIssuesInfo.numberOfIssues % gate)
                        preferencesHelper.setAutomaticdeletionLastGate(newGate)
                        showAutomaticDeletionDialog(downloadedIssuesInfo)
                        Timber.d("AutomaticDeletion -> newGate=$newGate")
                    }
                }
            }.let {
                // Registers the disposable in the inherited subscriptions collection; if that
                // collection is null, the disposable is not tracked.
                subscriptions?.add(it)
            }
        }
    }

    /**
     * Shows the rating dialog only if branding enables it, the do-not-show interval has passed and
     * enough issues have been downloaded, checked in that order.
     */
    fun maybeShowRatingDialog() {
        Timber.d("checkForRatingDialog()")
        if (!assetsHelper.isRatingdialogIsEnabled) return
        Timber.d("checkForRatingDialog() - Is enabled in branding")

        // Check if enough time passed
        if (preferencesHelper.shelfShowRatingDialogLastTimestamp != 0L &&
            System.currentTimeMillis() - preferencesHelper.shelfShowRatingDialogLastTimestamp <= assetsHelper.ratingdialogDoNotShowIntervallInMonths * (30 * 24 * 60 * 60 * 1000L)) {
            return
        }
        Timber.d("checkForRatingDialog() - Enough time passed")

        // Check if enough issues loaded
        if (preferencesHelper.ratingDialogDownloadedIssuesCount < assetsHelper.ratingdialogShowAfterNIssues)
            return
        Timber.d("checkForRatingDialog() - Enough issue loaded")

        view?.run {
            // The timestamp is saved only when a view is attached, so without a view the dialog
            // stays eligible for the next call.
            preferencesHelper.setShelfShowRatingDialogLastTimestamp(System.currentTimeMillis())
            showRatingDialog()
        }
    }

    private data class DownloadedIssuesInfo(val numberOfIssues: Int, val usedDiskSpace: Long)

    fun subscribeToMessageBus(){
        /**
         * Disposes any earlier subscription first, so calling this again replaces the listener
         * instead of adding a second one.
         */
        DisposableUtils.dispose(subscription)

        rxStringMessageBus.stream
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object: ResourceSubscriber<Optional<String>>() {
                override fun onNext(t: Optional<String>) {
                    // Empty Optionals and any message arriving while no view is attached are
                    // dropped without being reset.
                    if (t.isPresent && isViewAttached) {
                        Timber.d("mRxStringMessageBus: ${t.get()}")

                        val message = t.get()
                        when (message) {
                            "MESSAGE_LOGIN" -> view?.onLoginStateChanged(true)
                            "MESSAGE_LOGOUT" -> view?.onLoginStateChanged(false)
                            "MESSAGE_SILENT_LOGOUT" -> view?.onLoginStateChanged(false)
                            "MESSAGE_GOTOMYISSUES" -> view?.showFragment("MAIN_PERSONAL")
                            else ->
                                if (message.startsWith("MESSAGE_GOTOLIVECONTENT")) {
                                    // Only messages with exactly two parameters after the prefix are handled, others are ignored.
                                    val array = message.split(";")
                                    // For example, "MESSAGE_GOTOLIVECONTENT;ch1;top" splits into
                                    // three parts and opens channel "ch1" at anchor "top".
                                    if (array.size == 3) {
                                        view?.openChannelAnchor(array[1], array[2])
                                    }
                                } else if (message.startsWith("MESSAGE_GOTONEWSTICKER")) {
                                    val array = message.split(";")
                                    // getOrNull returns null when the message has no ';', so the
                                    // news ticker is opened with a null item.
                                    view?.openNewsTickerItem(array.getOrNull(1), null)
                                }
                        }
                        // Reached for every present message handled while a view is attached,
                        // whether or not it matched a known prefix.
                        rxStringMessageBus.reset()
                    }
                }

                override fun onComplete() {

                }

                override fun onError(e: Throwable) {
                }
            }).let { subscription = it
                subscriptions?.add(it)
            }
    }

    /**
     * Passes the view context to the feedback mail builder; onlyMail is handed through unchanged.
     */
    fun shareApp(onlyMail: Boolean) {
        view?.run {
            getViewContext()?.let { feedbackHelper.sendFeedbackMail(it, onlyMail) }
        }
    }

    fun getWebsite(): String? {

        var website: String? = null
        if(assetsHelper.urlWebsite.isNotEmpty()){
            website = assetsHelper.urlWebsite.replace("^(http[s]?://www\\.|http[s]?://|www\\.)".toRegex(), "")
            view?.getViewContext()?.run {
                val text = getString(R.string.navigation_drawer_title_website)
                // If the drawer title resource has been branded, meaning it no longer contains
                // "website_placeholder" in any letter case, that resource text is returned instead
                // of the stripped URL.
                if(text != null && !text.contains("website_placeholder", true))
                    return view?.getViewContext()?.getString(R.string.navigation_drawer_title_website)
            }
        }

        return website
    }

    fun isLoggedIn(): Boolean {
        return loginHelper.isLoggedIn
    }

    /**
     * Logout the user.
     */
    fun logout(){
        loginHelper.logoutUserOnBackend()
    }

    /**
     * Builds the drawer header from the logged-in user's name in bold and the free-days expiry,
     * each part added only if a view context exists.
     */
    fun buildDrawerHeader(loggedIn: Boolean): SpannedString? {
        val ssb = SpannableStringBuilder()

        if (loggedIn) {
            // Build span to show logged-in user name
            val aboName : String?
            if(assetsHelper.isKombiApp) {
                aboName = if(preferencesHelper.getAboUserDisplayName().isNullOrEmpty()){
                    // For this app type, the number is cut at the first '|', so "12345|67" becomes
                    // "12345". The stored value must contain '|'.
                    preferencesHelper.getAboNumber().let { it.substring(0, it.indexOf("|")) }
                } else {
                    preferencesHelper.getAboUserDisplayName()
                }
            } else {
                aboName = if(preferencesHelper.getAboUserDisplayName().isNullOrEmpty()){
                    preferencesHelper.getAboNumber()
                } else {
                    preferencesHelper.getAboUserDisplayName()
                }
            }

            val context = view?.getViewContext()
            context?.run {
                aboName?.let {
                    ssb.append(getString(R.string.navigation_drawer_logged_in_user))
                    ssb.append("\n")
                    val start = ssb.length
                    ssb.append(it)
                    // The bold span covers only the name; with SPAN_INCLUSIVE_EXCLUSIVE, the
                    // newline appended at its end is not bold.
                    ssb.setSpan(StyleSpan(Typeface.BOLD), start, ssb.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    ssb.append("\n")
                }
            }

        }

        if (assetsHelper.isShowFreedays) {
            // Build span to show freedays
            val freedaysExpiredTime = dateUtil.formatFreeDays(dataManager.databaseHelper.getDevice()?.freedaysExpiredTime)

            val context = view?.getViewContext()
            context?.run {
                // The free-days line is appended only when formatFreeDays returns a non-null value
                // for the device's expiry time.
                freedaysExpiredTime?.let {
                    ssb.append( getString(R.string.navigation_drawer_freedays, it) )
                }
            }
        }

        // Returns null instead of an empty span, for example when logged out with free days
        // disabled, or when there is no view context.
        return if (ssb.isNotEmpty()) SpannedString(ssb) else null

    }

    /**
     * Collects device, region, version, build and download-size lines and shows them in an info
     * dialog whose share item opens the feedback mail.
     */
    fun sendFeedback(){

        val region : Region? = dataManager.databaseHelper.getRegion()
        // Without a stored region, the region line reads "Region: " with nothing after it.
        val regionString = if (region != null) "${region.name} (${region.shortCut})" else ""

        val device : Device? = dataManager.databaseHelper.getDevice()
        // String templates print a missing device or field as "null", so these lines are still
        // built when no device is stored.
        val deviceId : String = "Device-id: ${device?.id}"
        val deviceClientVersion : String = "ClientVersion: ${device?.clientVersion}"
        val deviceType : String = "DeviceType: ${device?.deviceType}"
        val deviceString : String = "${device?.deviceModel} - ${device?.osVersion}"
        val regioonString : String = "Region: $regionString"

        view?.getViewContext()
                ?.let {
                    val clientVersion = AppUtils.getVersionName(it)
                    val clientVersionCode = AppUtils.getVersionCode(it)
                    val clientVersionString  : String = "Version: $clientVersion - Versionscode: $clientVersionCode"
                    val gitrevString : String = "Git-revision: " + AppUtils.getBuildId()
                    val dlDirString : String = "Download-Directory size: " + formatFileSize(fileUtil.downloadSize)

                    DialogUtils.showInfoDialog(it, Toolbar.OnMenuItemClickListener { item ->
                        if(item.itemId == R.id.menu_share) {
                            shareApp(false)
                        }
                        // Returning false reports the menu click as not consumed, even after
                        // sharing.
                        false
                    }, deviceString, deviceId, deviceClientVersion, clientVersionString, gitrevString, dlDirString, regioonString, deviceType)

                }
    }

    /**
     * Maybe.fromCallable completes empty when the database returns null, so the subscriber runs
     * only when update info exists.
     */
    @SuppressLint("CheckResult")
    fun showUpdateDialog() {

        Maybe.fromCallable { dataManager.databaseHelper.getClientUpdateInfo() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .unsubscribeOn(Schedulers.io())
                .subscribe { t ->
                    if (t != null) {
                        // The dialog is shown only when the update info has non-empty text.
                        if (t.infoText != null && t.infoText?.isEmpty() == false) {
                            view?.run {
                                getViewContext()?.let { context ->
                                    AlertDialog.Builder(context).apply {
                                        setTitle(R.string.update_version_info_dialog_header)
                                        setMessage(t.infoText)
                                        setPositiveButton(R.string.update_version_info_dialog_text) { dialog, _ ->
                                            run {
                                                val updateUrl = t.updateUrl
                                                // Uses the update URL when it is non-empty;
                                                // otherwise, the app-store URI prefix from resources
                                                // is joined directly with the app name.
                                                val uri = 
                                                    if (updateUrl != null && updateUrl.isNotEmpty()) 
                                                        Uri.parse(t.updateUrl) 
                                                    else 
                                                        Uri.parse("${context.getString(R.string.update_version_info_app_store_uri)}${AppUtils.getAppName(context)}")
                                                        
                                                context.startActivity(Intent(Intent.ACTION_VIEW, uri))
                                            }
                                        }
                                        setNegativeButton(R.string.cancel) { dialog, _ -> run { dialog.dismiss() } }
                                        show()
                                    }
                                }
                            }
                        }
                    }
                }
    }

    /**
     * Same as sendFeedback; the info dialog is the device info screen.
     */
    fun showDeviceInfos() = sendFeedback()
}
