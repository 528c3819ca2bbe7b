/*
 * Builds a plain-text diagnostic report covering the device, storage, app build, logged-in user
 * and region, then hands it to an ACTION_SEND intent so the user can mail it. sendFeedbackMail is
 * the only public entry point. It calls buildDeviceInfo, which reads the stored device record, the
 * preferences, the issue database and platform services at call time, so the report shows the
 * state at the moment of sending. describeExternalStorage supplies one line of that report. With
 * onlyMail set, the intent also gets a recipient, a subject and the log file, and goes through a
 * chooser.
 */
package app.util

import android.app.ActivityManager
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Environment
import android.webkit.WebSettings
import androidx.core.content.FileProvider
import app.config.AppConfig
import app.config.LoginHelper
import app.config.PreferencesHelper
import app.datamanager.DataManager
import at.apa.pdfwlclient.whitelabel.R
import com.google.firebase.crashlytics.internal.common.CommonUtils
import java.io.File
import java.time.ZonedDateTime
import java.util.Locale

/**
 * fileUtil supplies the free-space figure, and assetsHelper supplies the recipient address and
 * whether regions exist.
 */
class FeedbackMailBuilder(
        private val dataManager:DataManager,
        private val dateUtil: DateUtil,
        private val preferencesHelper: PreferencesHelper,
        private val fileUtil: IssueFiles,
        private val assetsHelper: AppConfig,
        private val loginHelper: LoginHelper,
) {
    /**
     * Appends labelled lines in a fixed order to one StringBuilder, each ending in a trailing
     * space and the platform line separator. Optional lines are skipped rather than printed empty.
     */
    private fun buildDeviceInfo(context: Context): String {
        val dataBlockText = java.lang.StringBuilder()
        val newline = System.lineSeparator()
        val device = dataManager.databaseHelper.device
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memoryInfo)
        // The range 0..1 is inclusive, so this adds two line separators before the intro text;
        // 0..2 below adds three.
        for (i in 0..1) dataBlockText.append(newline)
        dataBlockText.append(context.resources.getString(R.string.feedback_mail_pre_text))
        for (i in 0..2) dataBlockText.append(newline)
        val now = ZonedDateTime.now()
        dataBlockText.append("Datum: " + dateUtil.formatFeedbackMailDate(now) + " " + newline)
        dataBlockText.append(newline)
        dataBlockText.append("Gerät: " + newline)
        // The stored device record may be null. Each device?. value then prints as the text "null"
        // instead of failing.
        dataBlockText.append("Device-Type: " + device?.deviceType + " " + newline)
        dataBlockText.append("Device: " + device?.deviceModel + " " + newline)
        // Integer division by 1,048,576 turns bytes into whole megabytes and drops the remainder,
        // so 4,294,967,296 bytes gives 4096 MB.
        dataBlockText.append("RAM: " + memoryInfo.totalMem / 0x100000L + " MB " + newline)
        dataBlockText.append("Verfügbarer Speicher: " + memoryInfo.availMem / 0x100000L + " MB " + newline)
        dataBlockText.append("OS-Version: " + device?.osVersion + " " + newline)
        dataBlockText.append("OS-Version Incremental: " + Build.VERSION.INCREMENTAL + " " + newline)
        dataBlockText.append("Device-Id: " + device?.id + " " + newline)
        val mpsaId = preferencesHelper.statisticsUuid
        // This line is written only when a statistics UUID is stored.
        if (mpsaId != null) dataBlockText.append("MPSA-ID: $mpsaId $newline")
        dataBlockText.append("Push-Token: " + device?.pushToken + " " + newline)

        // Check available space
        val defaultDownloadSize = fileUtil.getAvailableSpace()
        val downloadText = formatFileSize(defaultDownloadSize)
        dataBlockText.append("Freier Speicherplatz: $downloadText $newline")

        //check downloaded issues
        val issueCount: Int = dataManager.issueModelDatabaseHelper.localIssueCount
        dataBlockText.append("Lokale Ausgaben: $issueCount $newline")
        val isRooted = CommonUtils.isRooted()
        dataBlockText.append("Rooted: " + isRooted + " " + newline)
        val webViewUserAgent = WebSettings.getDefaultUserAgent(context)
        dataBlockText.append("WebView-UserAgent: $webViewUserAgent $newline")

        val appStandbyBucket = AppUtils.getAppStandbyBucketName2(context)
        dataBlockText.append("App-Standby-Bucket: $appStandbyBucket $newline")

        // Check if sdcard is available
        val storageAvailable = describeExternalStorage()
        dataBlockText.append("SD Card: $storageAvailable $newline")
        val appPath = context.applicationInfo.dataDir
        dataBlockText.append("Application-Dir: $appPath $newline")
        val downloadPath = context.getExternalFilesDir(null)
        dataBlockText.append("Download-Dir: $downloadPath $newline")
        val cachePath = context.externalCacheDir
        dataBlockText.append("Cache-Dir: $cachePath $newline")
        val deviceLocale = Locale.getDefault()
        // No trailing separator is added here; the next append ends the line.
        dataBlockText.append("Device locale: $deviceLocale")
        dataBlockText.append(newline)
        dataBlockText.append("Version:" + newline)
        val versionName = AppUtils.getVersionName(context)
        val versionCode = AppUtils.getVersionCode(context)
        dataBlockText.append("Store-Version: $versionName / Versioncode: $versionCode $newline")
        dataBlockText.append("Client-Version: " + device?.clientVersion + " " + newline)
        // If the application settings are null, the server version prints as "null".
        dataBlockText.append("Server-Version: " + dataManager.databaseHelper.applicationSettings?.serverVersion + " " + newline)
        dataBlockText.append("MPS-Version: 7.2.4.0 " + newline)
        val buildBranch = AppUtils.getBuildId()
        dataBlockText.append("GIT-Revision: $buildBranch $newline")
        dataBlockText.append("Build-Datum: 2024-06-19-1257 " + newline)
        dataBlockText.append(newline)
        dataBlockText.append("User-Info:" + newline)
        // The heading above is always written, but the details only when logged in. The
        // subscription number is printed even when null or empty, unlike the user id and display
        // name.
        if (loginHelper.isLoggedIn) {
            val userId = preferencesHelper.aboUserId
            val displayName = preferencesHelper.aboUserDisplayName
            if (userId != null && userId.isNotEmpty()) {
                dataBlockText.append("User-ID: $userId $newline")
            }
            val aboNumber = preferencesHelper.aboNumber
            dataBlockText.append("Abo-Nummer: $aboNumber $newline")
            if (displayName != null && displayName.isNotEmpty()) {
                dataBlockText.append("Display-Name: $displayName $newline")
            }
        }
        // The region line needs both the regions flag and a stored region.
        if (assetsHelper.isRegionsAvailable) {
            val region = dataManager.databaseHelper.region
            if (region != null) {
                dataBlockText.append("Region: " + region.name + " (" + region.shortCut + ") " + newline)
            }
        }
        // The free-days line needs a device, an expiry time and a non-null formatted result.
        if (device != null) {
            val expTime = device.freedaysExpiredTime
            if (expTime != null) {
                val freedaysInfo = dateUtil.formatFreeDays(expTime)
                if (freedaysInfo != null) {
                    dataBlockText.append("Freedays bis: $freedaysInfo $newline")
                }
            }
        }
        // Written only when the flag is exactly true, so a null flag counts as false.
        if (device != null && device.isAdminDevice == true) dataBlockText.append("Ist Adminger" + "\u00e4t " + newline)
        if (device != null && device.isAlwaysAuthorized == true) dataBlockText.append("Ist Always Authorised " + newline)
        for (i in 0..1) dataBlockText.append(newline)
        return dataBlockText.toString()
    }

    /**
     * Maps the storage state to a label. For example, a mounted emulated volume gives "Available
     * (mounted) (emulated)", and any state other than mounted or read-only falls into Unavailable.
     */
    private fun describeExternalStorage(): String {
        val state = Environment.getExternalStorageState()
        val externalStorageText: String = when {
            Environment.MEDIA_MOUNTED == state -> {
                val emulated = Environment.isExternalStorageEmulated()
                "Available ($state)" + (if (emulated) " (emulated)" else "")
            }

            Environment.MEDIA_MOUNTED_READ_ONLY == state -> "Available Read Only ($state)"
            else -> "Unavailable ($state)"
        }
        return externalStorageText
    }

    /**
     * When onlyMail is false, the intent carries only the report text, with no recipient, subject
     * or attachment, and starts directly. Without an app that handles ACTION_SEND, that direct
     * start throws ActivityNotFoundException.
     */
    fun sendFeedbackMail(context: Context, onlyMail: Boolean) {
        val emailIntent = Intent(Intent.ACTION_SEND)
        emailIntent.type = "text/plain"
        val dataBlock = buildDeviceInfo(context)
        emailIntent.putExtra(Intent.EXTRA_TEXT, dataBlock)
        if (onlyMail) {
            // The log path is read on every call, and the file is attached only if it exists at
            // that moment.
            val logFile = File(AppUtils.getLogFilePath(context))
            emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(assetsHelper.feedbackEmail))
            // The app name fills the placeholder in the subject format string.
            val subjectText = String.format(
                    context.resources.getString(R.string.feedback_mail_subject),
                    AppUtils.getAppName(context)
            )
            val aboRoot = preferencesHelper.aboRoot
            // A non-empty aboRoot is appended as " - <label>: <aboRoot>", while null or empty
            // leaves the subject unchanged.
            val newSubject = if (aboRoot.isNullOrEmpty()) {
                subjectText
            } else {
                subjectText + " - " + context.resources.getString(R.string.feedbackmail_abo_aboroot) + ": " + preferencesHelper.aboRoot
            }
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, newSubject)
            if (logFile.exists()) {
                // The authority is the package name plus ".provider". It must match a FileProvider
                // declared for that path, or getUriForFile throws.
                val uri = FileProvider.getUriForFile(
                        context, context.applicationContext.packageName + ".provider", logFile
                )
                // The ClipData and the read flag together let the receiving app open the content
                // URI. Assigning flags replaces any flags set earlier on the intent.
                emailIntent.clipData = ClipData.newRawUri(null, uri)
                emailIntent.putExtra(Intent.EXTRA_STREAM, uri)
                emailIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            }
            // The chooser lets the user pick the mail app and does not fail when none is the
            // default.
            context.startActivity(Intent.createChooser(emailIntent, "Send mail..."))
        } else {
            context.startActivity(emailIntent)
        }
    }
}
