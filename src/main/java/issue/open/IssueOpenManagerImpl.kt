/*
 * Opens an issue on request: it shows the issue at once when it is already stored, otherwise it
 * looks for outdated local versions, asks the backend for the issue details, and then either
 * starts a download or reports why it cannot. Control enters through openIssue2, moves through
 * doIssueDetails into onAuthorized or onNotAuthorized or the failure handlers, and after a
 * download returns through StartDownloadListener into openWithContentType. The manager and the
 * listener and action classes share lastClickedIssueId and openingIssueIds. lastClickedIssueId
 * drops results for issues the user has already left. openingIssueIds blocks duplicate requests
 * and tells the download callbacks whether an issue may still open. Each path that ends an attempt
 * hides the center spinner for the id and removes the id from openingIssueIds.
 */
package issue.open

import android.annotation.SuppressLint
import android.content.Context

import app.config.AppConfig
import app.config.LoginHelper
import app.config.PreferencesHelper
import app.datamanager.DataManager
import app.dao.BookmarkDao
import app.audio.bus.StringMessageBus
import app.lorsanix.LorsaNixHelper
import app.network.NetworkHelper
import app.push.NotificationUtil
import app.rxbus.RxIssueCenterSpinnerBus
import app.stats.StatsEvent
import app.stats.StatsEventType
import app.stats.StatsManager
import app.util.DisposableUtils
import app.util.IssueFiles
import app.util.logVerbose

import at.apa.pdfwlclient.data.model.Bookmark
import at.apa.pdfwlclient.data.model.api.IssueDetailsResponseWrapper
import at.apa.pdfwlclient.data.model.api.IssueResponse
import at.apa.pdfwlclient.data.model.issue.Issue
import at.apa.pdfwlclient.data.model.issue.NewsItem
import at.apa.pdfwlclient.data.remote.NetworkResult
import at.apa.pdfwlclient.data.remote.OAuth2ApiException
import at.apa.pdfwlclient.data.remote.RetrofitException
import at.apa.pdfwlclient.data.remote.RetrofitException.RetrofitErrorKind

import java.io.IOException
import java.net.UnknownHostException
import java.util.ArrayList
import java.util.Collections
import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber
import at.apa.pdfwlclient.data.model.Push
import java.util.Random

class IssueOpenManagerImpl(
    internal val context: Context,
    private val downloadManager: IssueDownloader,
    internal val dataManager: DataManager,
    private val assetsHelper: AppConfig,
    internal val preferencesHelper: PreferencesHelper,
    private val fileUtil: IssueFiles,
    private val loginHelper: LoginHelper,
    internal val lorsaNixHelper: LorsaNixHelper,
    private val networkHelper: NetworkHelper,
    private val statsManager: StatsManager,
    private val rxIssueCenterSpinnerBus: RxIssueCenterSpinnerBus,
    internal val bookmarkDao: BookmarkDao,
    private val accessibilityHelper: AccessibilityAnnouncer,
    internal val notificationUtil: NotificationUtil,
    internal val rxStringMessageBus: StringMessageBus
) : IssueOpenManager2 {
    /**
     * Id of the issue the user asked for most recently. openIssue2 sets it before any check.
     * onAuthorized replaces it when the backend answers with another id. Readable and completed
     * downloads open only when their id still matches it.
     */
    internal val lastClickedIssueId = AtomicReference("")
    /**
     * Ids whose opening is in progress. openIssue2 clears the set before adding its id, so it
     * holds at most one id per request. The download callbacks and user actions remove the id when
     * their path ends.
     */
    internal val openingIssueIds = Collections.synchronizedSet(mutableSetOf<String>())
    /**
     * Subscription of the latest device-limit request. ensureAboDeviceLimit disposes it before
     * starting a new one, so only one such request runs at a time.
     */
    private var disposable: Disposable? = null
    /**
     * Set by handleOauth2ApiException before the retry. onNotAuthorized reads it to skip the
     * auto-logout and to pass afterOauth = true, then resets it. So it affects only the next
     * not-authorized answer.
     */
    private var oauthErrorPending = false

    /**
     * Collects every downloaded master folder that does not end with the last 8 characters of some
     * id in issueIds. For example, id "X1234567890" keeps "/m_11111111" and drops "/m_34567890".
     * The result is null when no id leaves any folder. Otherwise it holds all collected folders
     * and the last id that left at least one folder.
     */
    private suspend fun checkDownloadedPreviousIssue(issueIds: List<String>): Pair<List<String>, String>? {
        return withContext(Dispatchers.IO) {
            val tmpList = mutableListOf<String>()
            var tmpLastDirToDelete = ""
            var returnValue: Pair<List<String>, String>? = null
            issueIds.forEach { issueId ->
                val downloadedIssueMasterFolders =
                    dataManager.getIssueModelDatabaseHelper().getAllDownloadedIssueMasterFolders()
                val filteredDownloadedIssueMasterFolders =
                    downloadedIssueMasterFolders.filterNot { it.endsWith(issueId.takeLast(8)) }
                if (filteredDownloadedIssueMasterFolders.isNotEmpty()) {
                    filteredDownloadedIssueMasterFolders.let {
                        Timber.d("IssueOpen -> found old ISSUE: $issueId \n"
                                + "downloadedIssueMasterFolders:${downloadedIssueMasterFolders.joinToString(
                            separator = "\n",
                            prefix = "begin---------------------------------------\n",
                            postfix = "\nend-----------------------------------------"
                        )} \n"
                                + "                     tempArr:${filteredDownloadedIssueMasterFolders.joinToString(
                            separator = "\n",
                            prefix = "begin--------------------------------\n",
                            postfix = "\nend----------------------------------"
                        )} \n"
                                + "                     issueId:$issueId \n"
                                + "                     issueId.takeLast(8):${issueId.takeLast(8)} \n"
                        )
                        // Each matching id overwrites this value, so after the loop it holds the
                        // last id that found an older folder.
                        tmpLastDirToDelete = issueId
                        tmpList.addAll(filteredDownloadedIssueMasterFolders)
                        returnValue = (tmpList to tmpLastDirToDelete)
                        // return@forEach only ends the current lambda call, so the loop still
                        // continues with the next id, and tmpList keeps growing.
                        return@forEach
                    }
                }
            }
            return@withContext returnValue
        }
    }

    /**
     * Fetches the issue details for issueId. A successful response is routed by its isAuthorized
     * flag. An error goes to handleIssueDetailsFailure, which releases the id and hides the
     * spinner.
     */
    @SuppressLint("CheckResult")
    private suspend fun doIssueDetails(
        issueId: String,
        issueOpenMetaData: IssueOpenMetaData,
        invalidAboHandler: ((issue: IssueResponse?, aboErrorWrapper: AboErrorWrapper?, afterOauth: Boolean) -> Unit)?,
        issueOpenActivityCallback: IssueOpenView?
    ) {
        Timber.d("IssueOpen -> doIssueDetails($issueId) - issueOpenMetaData: $issueOpenMetaData)")
        when (val issueDetailsResponseResult =
            dataManager.getIssueDetails(issueId, loginHelper)) {
            is NetworkResult.Success -> {
                val it = issueDetailsResponseResult.data
                Timber.logVerbose("IssueOpen -> doIssueDetails($issueId) - Issue details response: $it")
                if (it.isAuthorized) {
                    onAuthorized(
                        issueId,
                        issueOpenMetaData,
                        it,
                        issueOpenActivityCallback
                    )
                } else {
                    onNotAuthorized(issueId, it, invalidAboHandler)
                }
            }

            is NetworkResult.Error -> {
                val throwable = issueDetailsResponseResult.error
                Timber.w(
                    throwable,
                    "IssueOpen -> doIssueDetails($issueId): Issue details call failed."
                )
                handleIssueDetailsFailure(
                    throwable,
                    issueId,
                    issueOpenMetaData,
                    issueOpenActivityCallback,
                    invalidAboHandler
                )
            }
        }
    }

    /**
     * Asks the backend to free a device slot. It runs on the IO scheduler and delivers the result
     * on the main thread, where the result is only logged. Opening is not retried here.
     */
    internal fun ensureAboDeviceLimit() {
        Timber.d("IssueOpen -> ensureAboDeviceLimit()")
        DisposableUtils.dispose(disposable)
        disposable = dataManager.getAboDeviceLimit()
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                Timber.d("IssueOpen -> ensureAboDeviceLimit() - onComplete")
            }, { throwable ->
                Timber.e(throwable)
            })
    }

    /**
     * Shared error path for the details and issue-id calls. The id is released and the spinner
     * hidden before the type check, so throwables other than the two handled types end the attempt
     * without any message to the view.
     */
    private suspend fun handleIssueDetailsFailure(
        throwable: Throwable,
        issueId: String,
        issueOpenMetaData: IssueOpenMetaData,
        issueOpenActivityCallback: IssueOpenView?,
        invalidAboHandler: ((issue: IssueResponse?, aboErrorWrapper: AboErrorWrapper?, afterOauth: Boolean) -> Unit)?
    ) {
        openingIssueIds.remove(issueId)
        showCenterSpinner(issueId, false)
        if (throwable is RetrofitException) {
            handleRetrofitException(issueId, throwable, issueOpenActivityCallback)
        } else if (throwable is OAuth2ApiException) {
            handleOauth2ApiException(
                issueId,
                issueOpenMetaData,
                issueOpenActivityCallback,
                invalidAboHandler
            )
        }
    }

    /**
     * Retries the full opening once the OAuth error is seen. The flag set here lets the following
     * not-authorized answer keep the user logged in and tell the handler the denial came after an
     * OAuth error.
     */
    private suspend fun handleOauth2ApiException(
        issueId: String,
        issueOpenMetaData: IssueOpenMetaData,
        issueOpenActivityCallback: IssueOpenView?,
        invalidAboHandler: ((issue: IssueResponse?, aboErrorWrapper: AboErrorWrapper?, afterOauth: Boolean) -> Unit)?
    ) {
        Timber.d("IssueOpen -> handleOauth2ApiException($issueId), issueOpenMetaData: $issueOpenMetaData)")
        oauthErrorPending = true
        openingIssueIds.remove(issueId)
        // This re-enters openIssue2; the id was removed above so the contains check there does not
        // reject the retry.
        openIssue2(
            issueId,
            issueOpenMetaData,
            issueOpenActivityCallback,
            invalidAboHandler
        )
    }

    /**
     * Maps a failed call to a view reaction. An unknown host is shown as offline. A 403 with the
     * device-limit error asks the user to free a device, and any other 403 shows the server
     * message. A 404 closes the view as cancelled. Other failures are only logged.
     */
    private fun handleRetrofitException(
        issueId: String,
        error: RetrofitException,
        issueOpenActivityCallback: IssueOpenView?
    ) {
        Timber.e(error, "IssueOpen -> handleRetrofitException($issueId)")
        // Only a network error caused by an unresolved host counts as offline. Other network
        // errors fall through to the status-code checks, where the response is expected to be
        // null.
        if (error.kind == RetrofitErrorKind.NETWORK && error.cause is UnknownHostException) {
            issueOpenActivityCallback?.showError(IssueOpenError.Offline)
        } else if (error.response?.code() == 403) {
            try {
                val errorResponse = error.parseErrorResponse()
                if (errorResponse?.error == "forbidden_devicelimit") {
                    Timber.e(
                        error,
                        "IssueOpen -> handleRetrofitException($issueId) - forbidden_device_limit"
                    )
                    issueOpenActivityCallback?.ensureDeviceLimit(
                        confirmDeviceLimitAction(issueId, this@IssueOpenManagerImpl),
                        cancelDeviceLimitAction(issueId, this@IssueOpenManagerImpl)
                    )
                } else {
                    issueOpenActivityCallback?.showError(
                        IssueOpenError.Other(errorResponse?.message ?: "Unknown Error 403")
                    )
                }
            } catch (exc: IOException) {
                // A body that cannot be read is only logged, so the user gets no message for this
                // 403.
                Timber.e(
                    exc,
                    "IssueOpen -> handleRetrofitException($issueId) - Parsing error body of failed"
                )
            }
        } else if (error.response?.code() == 404) {
            Timber.e(
                error,
                "IssueOpen -> handleRetrofitException($issueId) - Error response code is 404"
            )
            // The view is dismissed before the cancelled error is shown.
            issueOpenActivityCallback?.dismiss2()
            issueOpenActivityCallback?.showError(IssueOpenError.Cancelled)
        }
    }

    /**
     * isNotEnoughDownloadSpace
     * Check if there is enough download space available
     * @param issueDetailsResponseWrapper = includes issue.zipBytes = the size of on issue in Bytes
     * @return boolean
     */
    private fun isNotEnoughDownloadSpace(issueDetailsResponseWrapper: IssueDetailsResponseWrapper): Boolean {
        val availableSpace = fileUtil.getAvailableSpace()
        // 20 bytes are added to the zip size. For example, zipBytes 1000 needs 1020, so 1019
        // available bytes counts as not enough, while 1020 bytes is enough because the compare is
        // strict.
        val issueSize = issueDetailsResponseWrapper.issue.zipBytes + 20
        return (availableSpace < issueSize)
    }

    /**
     * Chooses what happens after the backend allows the issue. No download URLs means the attempt
     * ends. A background download skips the space and size checks. Too little space ends the
     * attempt. A large download over mobile data asks the user first. Otherwise the download
     * starts at once. Bookmark device registration may follow in every case.
     */
    private suspend fun onAuthorized(
        clickedIssueId: String,
        issueOpenMetaData: IssueOpenMetaData,
        issueDetailsResponseWrapper: IssueDetailsResponseWrapper,
        issueOpenActivityCallback: IssueOpenView?
    ) {
        Timber.d("IssueOpen -> onAuthorized($clickedIssueId)")

        val downloadUrls = issueDetailsResponseWrapper.downloadUrls
        // A null or empty URL list ends the attempt: the spinner is hidden, the id released, and
        // the view is told to show its loading state on the main thread.
        if (downloadUrls == null || downloadUrls.isEmpty()) {
            Timber.w(
                "IssueOpen -> onAuthorize($clickedIssueId) - no downloadUrls"
            )
            showCenterSpinner(clickedIssueId, false)
            openingIssueIds.remove(clickedIssueId)
            withContext(Dispatchers.Main) {
                AuthorizedStateCoroutine(issueOpenActivityCallback)()
            }
            return
        }

        // The backend may answer with a different issue id. The clicked id is released and the
        // answered id becomes the last clicked one, so later readable and download callbacks for
        // the answered id are still accepted.
        if (clickedIssueId != issueDetailsResponseWrapper.issue.issueId) {
            Timber.d(
                "IssueOpen -> onAuthorized($clickedIssueId) - issueDetails call has given back another issueId, " +
                        "replacing last clicked issue id with ${issueDetailsResponseWrapper.issue.issueId}"
            )
            openingIssueIds.remove(clickedIssueId)
            lastClickedIssueId.set(issueDetailsResponseWrapper.issue.issueId)
        }

        if (issueOpenMetaData.isBackgroundDownload) {
            Timber.d(
                "IssueOpen -> onAuthorized($clickedIssueId) - Is background download via push (issue: $clickedIssueId)"
            )

            // A push download of an issue that is already stored only logs and stops.
            if (!dataManager.getIssueModelDatabaseHelper()
                    .isIssueDownloaded(issueDetailsResponseWrapper.issue.issueId)
            ) {
                startDownload(
                    issueOpenMetaData,
                    clickedIssueId,
                    issueDetailsResponseWrapper,
                    issueOpenActivityCallback
                )
            } else {
                Timber.w(
                    "IssueOpen -> Push -> BackgroundPushWorker Issue (${issueDetailsResponseWrapper.issue.issueId}): already downloaded -> stop"
                )
            }
        } else if (isNotEnoughDownloadSpace(issueDetailsResponseWrapper)) {
            Timber.d("IssueOpen -> onAuthorized($clickedIssueId) -> isNotEnoughDownloadSpace()")
            // The spinner may be running under either id, so both are hidden when they differ.
            showCenterSpinner(issueDetailsResponseWrapper.issue.issueId, false)
            if (clickedIssueId != issueDetailsResponseWrapper.issue.issueId) {
                showCenterSpinner(clickedIssueId, false)
            }
            openingIssueIds.remove(clickedIssueId)

            withContext(Dispatchers.Main) {
                AuthorizedStateCoroutine(issueOpenActivityCallback)()
            }
        } else if (shouldWarnAboutDownloadSize(issueDetailsResponseWrapper)) {
            Timber.d("IssueOpen -> onAuthorized($clickedIssueId) -> shouldWarnAboutDownloadSize()")
            issueOpenActivityCallback?.askAcceptDownload(
                issueDetailsResponseWrapper,
                downloadSizeWarningPositiveAction(
                    clickedIssueId, this@IssueOpenManagerImpl, issueOpenMetaData,
                    issueDetailsResponseWrapper, issueOpenActivityCallback
                ),
                downloadSizeWarningNegativeAction(
                    clickedIssueId, this@IssueOpenManagerImpl, issueDetailsResponseWrapper
                )
            )
        } else {
            startDownload(
                issueOpenMetaData,
                clickedIssueId,
                issueDetailsResponseWrapper,
                issueOpenActivityCallback
            )
        }

        // Runs after every branch above whenever an abo number is stored. It is launched in its
        // own IO scope, is not awaited, and is not tied to this call.
        if (preferencesHelper.aboNumber.isNotEmpty()) {
            CoroutineScope(Dispatchers.IO).launch {
                BookmarksRegisteredCoroutine(this@IssueOpenManagerImpl)()
            }
        }
    }

    /**
     * Opens a readable issue only if the user has not moved on: the last clicked id must equal
     * either the clicked id or the id of the delivered issue. Otherwise the result is dropped
     * silently. The spinner is not hidden on that path.
     */
    internal suspend fun onIssueReadable(
        issue: Issue,
        issueOpenMetaData: IssueOpenMetaData,
        clickedIssueId: String,
        issueOpenActivityCallback: IssueOpenView?
    ) {
        if (lastClickedIssueId.get() == clickedIssueId || lastClickedIssueId.get() == issue.id) {
            Timber.d(
                "IssueOpen -> onIssueReadable(${issue.id}) - Last clicked issue is equal to the issue to be opened"
            )
            openWithContentType(issue.id, issueOpenMetaData, issueOpenActivityCallback)
        } else {
            Timber.d(
                "IssueOpen -> onIssueReadable(${issue.id}) - Last clicked issue ($lastClickedIssueId) is not equal " +
                        "to the issue to be opened (${issue.id}), cancel issue opening"
            )
            return
        }
    }

    /**
     * Handles an issue the backend refuses. The refusal is logged to stats, and the user may be
     * logged out locally. The handler then gets the issue and its abo error fields, and the
     * attempt ends.
     */
    private fun onNotAuthorized(
        issueId: String,
        issueDetailsResponseWrapper: IssueDetailsResponseWrapper,
        onInvalidAboException: ((
            issue: IssueResponse?, aboErrorWrapper: AboErrorWrapper?, afterOauth: Boolean
        ) -> Unit)?
    ) {

        Timber.d("IssueOpen -> onNotAuthorized($issueId)")
        Timber.logVerbose(
            "IssueOpen -> onNotAuthorized($issueId), issueDetailsResponseWrapper: $issueDetailsResponseWrapper)"
        )

        statsManager.logEventWithIssueResponse(
            StatsEventType.IssueNotAuthorized,
            issueDetailsResponseWrapper.issue
        )

        if (loginHelper.isLoggedIn()) {
            // No auto-logout when the refusal follows an OAuth retry, or when the config keeps
            // confirmed abo users logged in and the stored abo account is valid. Otherwise a
            // logged-in user is logged out locally, without a stats event or logout message.
            if (oauthErrorPending || (assetsHelper.isNoAutologoutForConfirmedAbouser && preferencesHelper.isAboAccountIsValid)) {
                Timber.d(
                    "IssueOpen ->  onNotAuthorized($issueId)" +
                            " - Do not auto-logout user"
                )
            } else {
                Timber.d(
                    "IssueOpen -> onNotAuthorized($issueId) - Auto-logout user"
                )
                val isNeedVerification = false
                loginHelper.logoutUserLocally(
                    sendStatisticEvent = false,
                    sendLogoutMessage = isNeedVerification
                )
            }
        }
        // Receives the pending-OAuth flag before it is reset below, so the handler can tell a
        // refusal after an OAuth retry apart from a plain refusal.
        onInvalidAboException?.invoke(
            issueDetailsResponseWrapper.issue,
            AboErrorWrapper(
                issueDetailsResponseWrapper.aboResultCode,
                issueDetailsResponseWrapper.aboCustomerErrorCode,
                issueDetailsResponseWrapper.aboErrorMessage
            ),
            oauthErrorPending
        )
        oauthErrorPending = false
        showCenterSpinner(issueId, false)
        openingIssueIds.remove(issueId)
    }

    /***
     * Opens the given issue, at the given newsItem if one is set.
     */
    private fun openIssueAtNewsItem(
        issueId: String,
        newsItemIdToOpen: String?,
        issueOpenActivityCallback: IssueOpenView?
    ) {
        // A null or empty news item id shows the download-started state for the issue instead of
        // an article.
        if (newsItemIdToOpen.isNullOrEmpty()) {
            issueOpenActivityCallback?.showDownloadStarted(issueId)
        } else {
            issueOpenActivityCallback?.showNewsItem(issueId, newsItemIdToOpen)
        }
    }

    /**
     * Decides whether the issue is opened in the accessibility reader, the article reader or the pdf reader.
     */
    internal suspend fun openWithContentType(
        issueId: String,
        issueOpenMetaData: IssueOpenMetaData,
        issueOpenActivityCallback: IssueOpenView?
    ) {
        Timber.d("IssueOpen -> openWithContentType($issueId), issueOpenMetaData: $issueOpenMetaData)")

        openingIssueIds.remove(issueId)
        if (issueOpenMetaData.isBackgroundDownload) return
        // In accessibility mode the view stays open, because the reader is reached through
        // openIssueAtNewsItem below.
        if (!preferencesHelper.isAccessibilityModeActive) issueOpenActivityCallback?.dismiss2()

        // Analytics - log IssueOpen event
        statsManager.logEvent(
            StatsEvent(
                StatsEventType.IssueOpen,
                issueId
            )
        )

        // True when the stored type string contains "PDF" anywhere. isHtmlOnly is the plain
        // negation.
        val issueType =
            dataManager.getIssueModelDatabaseHelper().getIssueType(issueId).contains("PDF")
        val isHtmlOnly = !issueType

        // The article reader is preferred only when the issue has HTML and the stored viewer
        // preference equals the HTML constant. The config flag is passed to the preference read.
        val preferredReaderTypeArticle = dataManager.getIssueModelDatabaseHelper().hasHtml(issueId)
                && preferencesHelper
            .getPreferredViewerType(assetsHelper.isSettingsPreferredViewerEnabled) == "PREFERRED_VIEWER_TYPE_HTML"
        Timber.d("IssueOpen -> openWithContentType($issueId) - isHtmlOnly:$isHtmlOnly, preferredReaderTypeArticle: $preferredReaderTypeArticle")

        showCenterSpinner(issueId, false)

        if (preferencesHelper.isAccessibilityModeActive) {
            // Not fully downloaded yet: nothing is shown now.
            // StartDownloadListener.onIssueFullyDownloaded calls this method again when the last
            // clicked id still matches.
            if (!dataManager.getIssueModelDatabaseHelper().isFullyDownloaded(issueId)) {
                Timber.d("IssueOpen -> openWithContentType($issueId): Issue is not fully downloaded and user enabled accessibility mode - wait for issue fully downloaded")
                return
            }
            Timber.d("IssueOpen -> openWithContentType($issueId) - open in accessibility reader")
            withContext(Dispatchers.Main) {
                openIssueAtNewsItem(
                    issueId,
                    issueOpenMetaData.newsItemId,
                    issueOpenActivityCallback
                )
            }
            return
        }
        if (!issueOpenMetaData.newsItemId.isNullOrEmpty() || isHtmlOnly || preferredReaderTypeArticle) {
            // show html
            Timber.d("IssueOpen -> openWithContentType($issueId) - open in article reader")

            // Uses a non-empty news item id. A null or empty one falls back to the last clicked
            // HTML article of this issue. For example, "n1" stays "n1", while "" and null both
            // read the stored id.
            val lastSelectedArticleId = issueOpenMetaData.newsItemId?.ifEmpty {
                preferencesHelper.getLastClickedArticleId2("HTML", issueId)
            } ?: preferencesHelper.getLastClickedArticleId2("HTML", issueId)

            withContext(Dispatchers.Main) {
                ShowIssueCoroutine(
                    issueOpenActivityCallback,
                    issueId,
                    lastSelectedArticleId,
                    isHtmlOnly,
                    issueType
                )()
            }
        } else {
            // show pdf
            Timber.d("IssueOpen -> openWithContentType($issueId) - open in pdf reader")

            // Same fallback for the page: a non-empty pageId is used, and a null or empty one is
            // replaced by the last clicked PDF entry of this issue.
            val lastSelectedPageId = issueOpenMetaData.pageId?.ifEmpty {
                preferencesHelper.getLastClickedArticleId2("PDF", issueId)
            } ?: preferencesHelper.getLastClickedArticleId2("PDF", issueId)

            val pagePosition = issueOpenMetaData.pagePosition
            withContext(Dispatchers.Main) {
                ShowIssueAtPageCoroutine(issueOpenActivityCallback, issueId, lastSelectedPageId, pagePosition)()
            }
        }
    }

    /**
     * Checks whether the user should be warned before downloading an issue that is larger than the download size set in the settings
     * @param issueDetailsResponseWrapper : includes issue.zipBytes = the size of on issue in Bytes
     */
    private fun shouldWarnAboutDownloadSize(issueDetailsResponseWrapper: IssueDetailsResponseWrapper): Boolean {
        // A warning is possible only when the size option is on and there is no Wi-Fi. The compare
        // is strict: with the limit 20971520, zipBytes 20971521 warns and 20971520 does not.
        if (preferencesHelper.isKeySettingsDownloadSizeOption && !networkHelper.isWifiConnected()) {
            // if the download size option is activated in the settings and there is no wifi connection
            val useDownloadWarningValue =
                preferencesHelper.getKeySettingsDownloadSize(20971520L)
            if (issueDetailsResponseWrapper.issue.zipBytes > useDownloadWarningValue) {
                // if the download size of the current issue is greater than the Warning Value from the settings
                return true
            }
        }
        return false
    }

    // Names the download and update callbacks below use for the steps above and below.

    internal fun setIssueDownloadingState(issueId: String, show: Boolean) = showCenterSpinner(issueId, show)

    internal suspend fun openReadableIssue(issue: Issue, metaData: IssueOpenMetaData, clickedIssueId: String, view: IssueOpenView?) =
        onIssueReadable(issue, metaData, clickedIssueId, view)

    internal suspend fun openDownloadedIssue(targetId: String, metaData: IssueOpenMetaData, view: IssueOpenView?) =
        openWithContentType(targetId, metaData, view)

    internal fun onOutdatedIssueWithBookmarks(issue: Issue, oldIssueId: String, metaData: IssueOpenMetaData, view: IssueOpenView?) =
        changeBookmarksIfIssueIsUpdated(issue, oldIssueId, metaData, view)

    /**
     * Posts the spinner state for one issue on the bus. openIssue2 sends true, and each path that
     * ends an attempt sends false for the same id.
     */
    internal fun showCenterSpinner(issueId: String, show: Boolean) {
        Timber.d("IssueOpen -> showCenterSpinner ($issueId): show=$show")
        rxIssueCenterSpinnerBus.send(RxIssueCenterSpinnerBus.IssueCenterEvent(issueId, show))
    }

    /**
     * Announces the download for accessibility and starts the downloader with the details and the
     * background flag. The progress goes to a StartDownloadListener that keeps the clicked id, the
     * metadata and the view for the later open.
     */
    internal suspend fun startDownload(
        issueOpenMetaData: IssueOpenMetaData,
        clickedIssueId: String,
        issueDetailsResponseWrapper: IssueDetailsResponseWrapper,
        issueOpenActivityCallback: IssueOpenView?
    ) {
        Timber.d(
            "IssueOpen -> startDownload($clickedIssueId) " + "with issueOpenMetaData: $issueOpenMetaData, clickedIssueId: $clickedIssueId"
        )
        Timber.logVerbose(
            "IssueOpen -> startDownload($clickedIssueId) issueDetailsResponseWrapper: $issueDetailsResponseWrapper"
        )

        accessibilityHelper.announceDownload()

        val info = DownloadInfoWrapper(
            issueDetailsResponseWrapper,
            issueOpenMetaData.isBackgroundDownload
        )
        downloadManager.download(
            info,
            StartDownloadListener(
                clickedIssueId,
                this,
                issueDetailsResponseWrapper,
                issueOpenMetaData,
                issueOpenActivityCallback
            )
        )
    }

    /**
     * Moves the bookmarks of an outdated issue onto the updated issue, matching articles by title
     * and lead, because the news item ids change between versions. The database work runs in
     * doOnSuccess on the IO scheduler. The handler then runs on the main thread with the collected
     * results.
     */
    @SuppressLint("CheckResult")
    internal fun changeBookmarksIfIssueIsUpdated(
        issue: Issue,
        oldIssueId: String,
        issueOpenMetaData: IssueOpenMetaData,
        issueOpenActivityCallback: IssueOpenView?
    ) {
        Timber.d("IssueOpen -> changeBookmarksIfIssueIsUpdated issueId=${issue.id}, oldIssueId=$oldIssueId")
        val issueId = issue.id
        // Filled on the IO thread and read in the main-thread success callback, which runs after
        // doOnSuccess has finished.
        val notFoundArticleIds: ArrayList<String> = ArrayList()
        var bookmarkNotChanged = true
        // Stays null unless the bookmark the user clicked was found in the updated issue. In that
        // case it holds the metadata pointing at the new news item id.
        var metaData: IssueOpenMetaData? = null

        // collects the news items of all sub issues, each news item id only once
        fun prepareNewsItemList(updatedIssue: Issue): ArrayList<NewsItem> {
            val newsItemList = arrayListOf<NewsItem>()
            val addedNewsItemIds = arrayListOf<String>()

            // The first occurrence wins. For example, sub issues holding n1, n2 and n2, n3 give
            // n1, n2, n3.
            updatedIssue.subIssueList.forEach { subIssue ->
                subIssue.sectionList.forEach {
                    it.newsItemList.forEach { newsItem ->
                        if (!addedNewsItemIds.contains(newsItem.id)) {
                            newsItemList.add(newsItem)
                            addedNewsItemIds.add(newsItem.id)
                        }
                    }
                }
            }

            return newsItemList
        }

        fun checkOldBookmark(newsItemList: ArrayList<NewsItem>, it: Bookmark, updatedIssue: Issue) {
            val oldBookmarkId = it.newsItemId

            // A bookmark matches the first item whose title and lead, joined with a comma, equal
            // its stored name and lead. Title "A" with lead "B" matches a bookmark named "A" with
            // lead "B".
            val newsItem = newsItemList.find { newsItem ->
                newsItem.title + "," + newsItem.lead == it.newsItemName + "," + it.newsItemLead
            }

            Timber.d("IssueOpen -> changeBookmarksIfIssueIsUpdated oldBookmarkId=$oldBookmarkId, newsItemId=${newsItem?.id}, tempNewsItemId=${issueOpenMetaData.newsItemId}")

            if (newsItem != null) {
                // When the moved bookmark is the one the user opened, the opening switches to the
                // new news item id, and the handler no longer treats that article as lost.
                if (oldBookmarkId == issueOpenMetaData.newsItemId) {
                    bookmarkNotChanged = false
                    metaData = issueOpenMetaData.copy(
                        newsItemId = newsItem.id
                    )
                }

                // The bookmark object is changed in place to point at the updated issue, news item
                // and page.
                it.issueId = updatedIssue.id
                it.newsItemId = newsItem.id
                it.pageId = newsItem.pageId

                // The row with the old news item id is deleted before the updated bookmark is
                // inserted.
                dataManager.databaseHelper.deleteByNewsItemId(oldBookmarkId)
                bookmarkDao.insert(it)
                Timber.d("IssueOpen -> changeBookmarksIfIssueIsUpdated updated: ${it.newsItemId}")
            } else {
                Timber.d("IssueOpen -> changeBookmarksIfIssueIsUpdated not found: ${it.newsItemId}")
                // Unmatched bookmarks are kept under their old news item id, so the handler can
                // ask to delete them.
                notFoundArticleIds.add(it.newsItemId)
            }
        }

        dataManager.getIssueModelDatabaseHelper().observeIssue(issueId)
            .doOnSuccess { updatedIssue ->
                val newsItemList = prepareNewsItemList(updatedIssue)
                dataManager.databaseHelper.getBookmarksByIssue(oldIssueId)
                    .forEach { bookmark ->
                        checkOldBookmark(newsItemList, bookmark, updatedIssue)
                    }
            }
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                changeBookmarksIfIssueUpdatedHandler(
                    notFoundArticleIds,
                    issueOpenActivityCallback,
                    bookmarkNotChanged,
                    issueId,
                    this@IssueOpenManagerImpl,
                    issue,
                    metaData,
                    issueOpenMetaData
                )
            }, {
                Timber.e("IssueOpen -> changeBookmarksIfIssueIsUpdated ERROR: $it")
                // On error the spinner is hidden and the issue is not opened.
                showCenterSpinner(issueId, false)
            })
    }

    @SuppressLint("CheckResult")
    override suspend fun openIssue2(
        issueId: String,
        issueOpenMetaData: IssueOpenMetaData,
        issueOpenActivityCallback: IssueOpenView?,
        invalidAboHandler: ((issue: IssueResponse?, aboErrorWrapper: AboErrorWrapper?, afterOauth: Boolean) -> Unit)?
    ) {
        Timber.d("IssueOpen -> openIssue($issueId) - issueOpenMetaData:$issueOpenMetaData, invalidAboHandler:$invalidAboHandler)")
        lastClickedIssueId.set(issueId)

        // Because the last clicked id is set first, a repeated click still moves the last clicked
        // id even though the request is dropped.
        if (openingIssueIds.contains(issueId)) {
            Timber.d("IssueOpen -> openIssue($issueId) - Issue is already being requested")
            return
        }
        // Any other in-progress id is dropped, so its pending download callbacks no longer open
        // it.
        openingIssueIds.clear()
        openingIssueIds.add(issueId)
        showCenterSpinner(issueId, true)

        if (dataManager.getIssueModelDatabaseHelper().isIssueDownloaded(issueId)) {
            openWithContentType(issueId, issueOpenMetaData, issueOpenActivityCallback)
            return
        }

        when (val issueIdsResponseResult = dataManager.getIssueIds(issueId)) {
            is NetworkResult.Success -> {
                val it = issueIdsResponseResult.data
                val checkDownloadedPreviousIssueResult = checkDownloadedPreviousIssue(it)

                checkDownloadedPreviousIssueResult?.let { (downloadedIssueMasterFolders, lastDirToDelete) ->
                    Timber.d("IssueOpen -> openIssue($issueId) - Found local previous issue")

                    if (!issueOpenMetaData.isBackgroundDownload) {
                        issueOpenActivityCallback?.askUpdateLocalIssue(
                            OpenIssueUpdateAction(
                                issueId,
                                downloadedIssueMasterFolders,
                                this@IssueOpenManagerImpl,
                                issueOpenMetaData,
                                invalidAboHandler,
                                issueOpenActivityCallback
                            ),
                            OpenOutdatedIssueAction(
                                issueId,
                                this@IssueOpenManagerImpl,
                                lastDirToDelete,
                                issueOpenMetaData,
                                issueOpenActivityCallback
                            )
                        )
                    } else {
                        Timber.d("IssueOpen -> openIssue($issueId) - Found local previous issue, but coming from background download -> deleting previous issues")
                        // Background downloads cannot ask the user, so outdated local folders are
                        // deleted before the details are requested.
                        dataManager.triggerIssueDelete(downloadedIssueMasterFolders, 0)
                        doIssueDetails(
                            issueId,
                            issueOpenMetaData,
                            invalidAboHandler,
                            issueOpenActivityCallback
                        )
                    }
                } ?: run {
                    // also reached when no callback is there to ask about the local previous issue
                    Timber.d("IssueOpen -> openIssue($issueId) - Did not found local previous issue")
                    doIssueDetails(
                        issueId,
                        issueOpenMetaData,
                        invalidAboHandler,
                        issueOpenActivityCallback
                    )
                }
            }
            is NetworkResult.Error -> {
                val throwable = issueIdsResponseResult.error
                Timber.w(throwable, "IssueOpen -> openIssue($issueId): getPreviousIssueIds call failed.")
                handleIssueDetailsFailure(
                    throwable,
                    issueId,
                    issueOpenMetaData,
                    issueOpenActivityCallback,
                    invalidAboHandler
                )
            }
        }
    }

    companion object
}

/**
 * Reacts to the download progress of an issue that the user wants to open.
 */
internal class StartDownloadListener(
    private val issueId: String,
    private val manager: IssueOpenManagerImpl,
    private val details: IssueDetailsResponseWrapper,
    private val metaData: IssueOpenMetaData,
    private val view: IssueOpenView?
) : IssueOpenCallbacks {

    /**
     * Releases the clicked id, then either moves bookmarks first or opens the issue on the main
     * thread. Bookmarks are moved only when the backend answered with a different id and the
     * clicked, now outdated, id still has bookmarks.
     */
    override fun onIssueReadable(issue: Issue) {
        Timber.v("IssueOpen -> startDownload(" + this.issueId + ") - onIssueReadable")

        manager.openingIssueIds.remove(this.issueId)

        // Releasing the id here means onIssueFullyDownloaded later finds it absent and does not
        // open the issue a second time, except in accessibility mode, where the last clicked check
        // applies.
        if (this.issueId != details.issue.issueId && manager.bookmarkDao.getBookmarksByIssue(this.issueId).isNotEmpty()) {
            Timber.v(
                "IssueOpen -> startDownload(" + this.issueId + ") - There exist bookmarks for an outdated issue with the id "
                        + this.issueId
            )
            manager.onOutdatedIssueWithBookmarks(issue, this.issueId, metaData, view)
        } else {
            CoroutineScope(Dispatchers.Main).launch {
                manager.openReadableIssue(issue, metaData, this@StartDownloadListener.issueId, view)
            }
        }
    }

    /**
     * Runs when the whole issue is stored. It may post a push notification for background
     * downloads, then opens the issue in accessibility mode or while the id is still marked as
     * opening, and finally releases the id.
     */
    override fun onIssueFullyDownloaded(issueId: String) {
        Timber.v("IssueOpen -> startDownload(" + issueId + ") - onIssueFullyDownloaded")

        // A download started by a background push tells the user with a notification when it is
        // complete.
        if (metaData.isBackgroundDownload && !metaData.pushMessage.isNullOrEmpty()) {
            // Notification id is random in 0 to 999998. A missing push image becomes an empty
            // string.
            val push = Push(
                metaData.pushMessage,
                issueId,
                metaData.pushImage ?: "",
                notificationManagerId = Random().nextInt(999999)
            )
            push.pushType = "PUSHTYPE_BACKGROUNDPUSH"
            Timber.v("Push -> BackgroundPush -> sendDownloadFinishedMessage for " + push)
            manager.notificationUtil.showPushNotification(manager.context, push)
        }

        // In accessibility mode the issue opens only now, if it is still the last clicked one.
        // Otherwise the issue opens only if it is still marked as opening.
        if (manager.preferencesHelper.isAccessibilityModeActive && manager.lastClickedIssueId.get() == issueId) {
            CoroutineScope(Dispatchers.Main).launch {
                manager.openWithContentType(issueId, metaData, view)
            }
        } else if (manager.openingIssueIds.contains(issueId)) {
            CoroutineScope(Dispatchers.Main).launch {
                manager.openDownloadedIssue(targetId = issueId, metaData = metaData, view = view)
            }
        }

        manager.openingIssueIds.remove(issueId)
    }

    /**
     * Releases the clicked id only. No error is shown to the view here.
     */
    override fun onIssueDownloadFailed() {
        Timber.w("IssueOpen -> startDownload() - onIssueDownloadFailed()")
        manager.openingIssueIds.remove(this.issueId)
    }
}

/**
 * Action for opening the outdated local copy instead of updating. It releases the clicked id,
 * hides its spinner, and opens targetId, the last id that found an older folder, on the main
 * thread.
 */
internal class OpenOutdatedIssueAction(
    private val issueId: String,
    private val manager: IssueOpenManagerImpl,
    private val targetId: String,
    private val metaData: IssueOpenMetaData,
    private val view: IssueOpenView?,
) : () -> Unit {
    override fun invoke() {
        Timber.v("IssueOpen -> openIssue(" + this.issueId + ") - onOpenOutdatedLocalIssue()")
        manager.openingIssueIds.remove(this.issueId)

        manager.setIssueDownloadingState(this.issueId, false)

        CoroutineScope(Dispatchers.Main).launch {
            manager.openDownloadedIssue(targetId = targetId, metaData = metaData, view = view)
        }
    }
}

/**
 * Action for updating the outdated local copy. It deletes the old folders, releases the id so the
 * duplicate check in openIssue2 does not reject it, and runs openIssue2 again on the main thread.
 */
internal class OpenIssueUpdateAction(
    private val issueId: String,
    private val ids: List<String>,
    private val manager: IssueOpenManagerImpl,
    private val metaData: IssueOpenMetaData,
    private val callback: ((IssueResponse?, AboErrorWrapper?, Boolean) -> Unit)?,
    private val view: IssueOpenView?
) : () -> Unit {
    override fun invoke() {
        Timber.v("IssueOpen -> openIssue(" + this.issueId + ") - onUpdateLocalIssue()")

        if (!ids.isEmpty()) {
            // The outdated local versions are deleted before reopening, so they are not offered
            // again. An empty list skips the call.
            manager.dataManager.triggerIssueDelete(ids, 0)
        }

        manager.openingIssueIds.remove(this.issueId)
        CoroutineScope(Dispatchers.Main).launch {
            manager.openIssue2(
                this@OpenIssueUpdateAction.issueId,
                metaData,
                view,
                callback
            )
        }
    }

}

/**
 * Registers this device for bookmarks; a null device id is sent as an empty string. The lambda
 * posts the registered message on the string bus.
 */
internal class BookmarksRegisteredCoroutine(private val manager: IssueOpenManagerImpl) {

    suspend operator fun invoke() {
        manager.lorsaNixHelper.registerBookmarkDevice(
            manager.preferencesHelper.deviceId.orEmpty()
        ) {
            manager.rxStringMessageBus.send("MESSAGE_SHOW_MESSAGE_BOOKMARKS_REGISTERED")
        }
    }

}

/**
 * Tells the view to show its loading state. onAuthorized runs it on the main thread when the
 * opening cannot go on.
 */
internal class AuthorizedStateCoroutine(private val view: IssueOpenView?) {

    suspend operator fun invoke() {
        view?.showLoading()
    }

}

/**
 * Calls showIssue on the view with the values in constructor order. openWithContentType passes
 * isHtmlOnly as isLocal and the PDF flag as showPreview.
 */
internal class ShowIssueCoroutine(
    private val view: IssueOpenView?,
    private val issueId: String,
    private val contentUrl: String?,
    private val isLocal: Boolean,
    private val showPreview: Boolean
) {

    suspend operator fun invoke() {
        view?.showIssue(issueId, contentUrl, isLocal, showPreview)
    }

}

/**
 * Calls showIssueAtPage on the view with the page id and the optional page position.
 */
internal class ShowIssueAtPageCoroutine(
    private val view: IssueOpenView?,
    private val issueId: String,
    private val contentUrl: String?,
    private val page: Int?
) {

    suspend operator fun invoke() {
        view?.showIssueAtPage(issueId, contentUrl, page)
    }

}

/**
 * Confirming the device-limit prompt asks the backend to free a device slot for this device.
 */
internal fun confirmDeviceLimitAction(issueId: String, manager: IssueOpenManagerImpl): () -> Unit = {
    Timber.v("IssueOpen -> ensureDeviceLimit($issueId) - confirmed")
    manager.ensureAboDeviceLimit()
}

/**
 * Declining the device-limit prompt leaves the issue closed.
 */
internal fun cancelDeviceLimitAction(issueId: String, manager: IssueOpenManagerImpl): () -> Unit = {
    Timber.v("IssueOpen -> ensureDeviceLimit($issueId) - cancelled")
    manager.showCenterSpinner(issueId, false)
}

/**
 * Accepting the download-size warning starts the download.
 */
internal fun downloadSizeWarningPositiveAction(
    issueId: String,
    manager: IssueOpenManagerImpl,
    metaData: IssueOpenMetaData,
    details: IssueDetailsResponseWrapper,
    view: IssueOpenView?
): () -> Unit = {
    Timber.v("IssueOpen -> onAuthorized($issueId) - download size accepted")
    CoroutineScope(Dispatchers.IO).launch {
        manager.startDownload(metaData, issueId, details, view)
    }
}

/**
 * Declining the download-size warning ends the opening: both spinners are hidden (the details may
 * name another issue id) and the id is released.
 */
internal fun downloadSizeWarningNegativeAction(
    issueId: String,
    manager: IssueOpenManagerImpl,
    details: IssueDetailsResponseWrapper
): () -> Unit = {
    Timber.v("IssueOpen -> onAuthorized($issueId) - download size declined")
    manager.showCenterSpinner(details.issue.issueId, false)
    if (issueId != details.issue.issueId) {
        manager.showCenterSpinner(issueId, false)
    }
    manager.openingIssueIds.remove(issueId)
}

/**
 * After the bookmarks of an outdated issue were moved to the updated one: bookmarks whose article
 * is gone are deleted once the user has confirmed it, then the issue is opened (at the moved
 * article when the opened bookmark was moved; without an article when it was deleted).
 */
internal fun changeBookmarksIfIssueUpdatedHandler(
    notFoundArticleIds: List<String>,
    view: IssueOpenView?,
    bookmarkNotChanged: Boolean,
    issueId: String,
    manager: IssueOpenManagerImpl,
    issue: Issue,
    metaData: IssueOpenMetaData?,
    issueOpenMetaData: IssueOpenMetaData
) {
    // Metadata pointing at the moved article when the clicked bookmark was moved; otherwise the
    // original request.
    val openMetaData = metaData ?: issueOpenMetaData
    if (notFoundArticleIds.isEmpty()) {
        CoroutineScope(Dispatchers.Main).launch {
            manager.onIssueReadable(issue, openMetaData, issueId, view)
        }
        return
    }
    // True only when the clicked article's bookmark was not moved and is among the missing ones.
    // For example, clicked "n5" with missing n5 and n7 deletes both and opens without a news item
    // id.
    val deleteClickedNewsItem = bookmarkNotChanged && notFoundArticleIds.contains(issueOpenMetaData.newsItemId)
    view?.confirmDelete(notFoundArticleIds.size, deleteClickedNewsItem) {
        // The missing bookmarks are removed by their old news item id before the issue opens.
        notFoundArticleIds.forEach { manager.dataManager.removeBookmark(it, true) }
        CoroutineScope(Dispatchers.Main).launch {
            manager.onIssueReadable(
                issue,
                if (deleteClickedNewsItem) openMetaData.copy(newsItemId = null) else openMetaData,
                issueId,
                view
            )
        }
    }
}
