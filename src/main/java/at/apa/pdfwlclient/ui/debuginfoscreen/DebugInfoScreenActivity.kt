/*
 * Shows debug details for one issue. The launcher packs the issue id and two flags into an intent.
 * onCreate reads them, keeps the content hidden and asks the presenter to load the issue. The
 * presenter then calls showIssue, which reveals the content and fills the header, the thumbnail
 * and banderole links, the reader buttons, the per-subissue statistics and, on tablets when
 * requested, the active toggle. Toggle clicks go to the presenter's confirm dialog, and
 * onActiveStateChanged later syncs currentIssue and the button label.
 */
package at.apa.pdfwlclient.ui.debuginfoscreen

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import app.config.PreferencesHelper
import app.ui.binding.DebugInfoScreenBinding
import app.ui.binding.SubIssueBinding
import app.util.DeviceHelper
import app.util.IssueFiles
import app.util.formatFileSize
import at.apa.pdfwlclient.data.model.issue.Issue
import at.apa.pdfwlclient.data.model.issue.SubIssue
import at.apa.pdfwlclient.pdfreader.PDFReaderActivity
import at.apa.pdfwlclient.ui.BaseActivity
import at.apa.pdfwlclient.ui.articlereader.ArticleReaderActivity
import at.apa.pdfwlclient.whitelabel.R
import debuginfo.DebugInfoScreenPresenter
import debuginfo.DebugInfoScreenView
import java.io.File
import java.io.IOException
import javax.inject.Inject
import timber.log.Timber

/**
 * Displays debug information about an issue.
 * Launch it with 'DebugInfoScreenActivity.start(context, issueId, openFromDatabase, showAdminButton)'.
 */
class DebugInfoScreenActivity : BaseActivity(), DebugInfoScreenView {

    /**
     * Inflated in onCreate before any other member touches it.
     */
    private lateinit var binding: DebugInfoScreenBinding
    @Inject lateinit var debugInfoScreenPresenter: DebugInfoScreenPresenter
    @Inject lateinit var fileUtil: IssueFiles
    @Inject lateinit var mDeviceHelper: DeviceHelper
    @Inject lateinit var fileHelper: PreferencesHelper
    /**
     * Null until the presenter calls showIssue; onActiveStateChanged uses a safe call, so a state
     * change before loading only relabels the button.
     */
    private var currentIssue : Issue? = null
    /**
     * Taken from the intent extras in onCreate, defaulting to false, and read again in showIssue.
     */
    private var showAdminButton: Boolean = false

    /**
     * The companion is named Launcher, and its launcher property returns the companion itself.
     */
    companion object Launcher {
        val launcher: Launcher
            get() = this


        /**
         * @param openFromDatabase whether the presenter loads the issue from the database
         */
        fun start(context: Context, issueId: String, openFromDatabase: Boolean, showAdminButton: Boolean) {
            // These extra keys must match the strings read back in onCreate, or the values fall
            // back to their defaults there.
            val intent = Intent(context, DebugInfoScreenActivity::class.java)
            intent.putExtra("BUNDLE_ISSUE_ID", issueId)
            intent.putExtra("BUNDLE_OPENFROMDATABASE", openFromDatabase)
            intent.putExtra("BUNDLE_SHOWADMINBUTTON", showAdminButton)
            context.startActivity(intent)
        }
    }


    /**
     * Sums the text lengths of every news item in every section of every subissue. Each path is
     * built from the issues directory of the item's owning issue, its directory and its text name.
     * An IOException on one file is logged and that file skipped. Any other exception ends the
     * walk and returns the partial sum. Example: files of 100 and 250 characters plus one
     * unreadable file give 350.
     */
    private fun countCharacters(iss: Issue) : Int {
        var length = 0

        try {
            for (subIssue in iss.subIssueList) {
                for (section in subIssue.sectionList) {
                    for (news in section.newsItemList) {
                        val path =
                            fileUtil.getIssuesDir(news.owningIssueId).toString() + File.separator + news.directory + File.separator + news.text
                        try {
                            val content = fileUtil.readFile(path)
                            length += content.length
                        } catch (e: IOException) {
                            Timber.e(e, "IO Exception reading File: $path")
                        }
                    }
                }
            }
        } catch (e: Exception) {
        }
        return length
    }

    /**
     * Clears the container first, so repeated calls do not stack cards. Then it inflates one card
     * per subissue. The card at index 0 gets the main-issue header; the others get the subissue
     * header formatted with their index, so the third entry shows 2.
     */
    private fun fillSubIssues(issues: List<SubIssue>) {
        Timber.d("test: fillSubIssues() row. Size=${issues.size}")
        binding!!.subIssues.removeAllViews()
        for (i in issues.indices) {

            val issue = issues[i]
            Timber.d("test: fillSubIssues() issue with id=${issue.id}")
            val pages = issue.pageList
            val ressorts = issue.sectionList

            val subIssueBinding = SubIssueBinding.inflate(LayoutInflater.from(this), null, false)

            if(i == 0){
                subIssueBinding.header.text = getString(R.string.debug_screen_mainissuedetails)
            }else{
                subIssueBinding.header.text = getString(R.string.debug_screen_subissuedetails, i)
            }

            subIssueBinding!!.issueId.text = issue.id
            subIssueBinding!!.issueName.text = issue.issueOrMutationName
            subIssueBinding!!.mutationShortcut.text = issue.mutationShortcut
            if (issue.issueDate != null) {
                subIssueBinding!!.issueDate.text = dateUtil.formatDate(issue.issueDate!!)
            }
            subIssueBinding!!.issueXmlPath.text = issue.pathOfIssueXml

            subIssueBinding!!.pageCount.text = pages.size.toString()
            subIssueBinding!!.sectionCount.text = ressorts.size.toString()


            // Per-subissue totals, all computed from the page list rather than the section list.
            var articleSum = 0
            var ressortSum = 0
            var blockSum = 0
            var addonsSum = 0
            var previousRessort = ""
            for (page in pages) {
                val size = page.newsItemList.size
                articleSum += size

                // Counts chapter changes between consecutive pages. Pages without a chapter
                // neither count nor reset the previous value. Example: chapters A, A, null, B, A
                // give 3, because a chapter that returns later is counted again.
                if (null != page.chapter) {
                    if (previousRessort != page.chapter) {
                        ressortSum += 1
                        previousRessort = if (null != page.chapter) {
                            page.chapter
                        } else {
                            ""
                        }!!
                    }
                }

                // Add-ons are summed from both the page's blocks and its articles into one total.
                blockSum += page.blockList.size

                val blockList = page.blockList
                for (block in blockList) {
                    addonsSum +=  block.addOnList.size
                }

                val articleList = page.newsItemList
                for (article in articleList) {
                    addonsSum +=  article.addOnList.size
                }
            }

            subIssueBinding!!.articleCount.text = articleSum.toString()
            subIssueBinding!!.ressortCount.text = ressortSum.toString()
            subIssueBinding!!.addonsCount.text = addonsSum.toString()
            subIssueBinding!!.blockCount.text = blockSum.toString()

            binding!!.subIssues.addView(subIssueBinding.root)
        }
    }

    /**
     * Hides the parent rather than the view, so a label and its value disappear as one row; the
     * cast throws if the parent is not a View.
     */
    private fun hideView(view: View) {
        val parent = view.parent as View
        parent.visibility = View.GONE
    }

    /**
     * The label names the action, not the state: an active issue shows the set-inactive text.
     */
    private fun updateActiveButton(isActive: Boolean){

        if(isActive){
            binding!!.issueAdminActive.text = getString(R.string.debug_screen_label_setinactive)
        }else{
            binding!!.issueAdminActive.text = getString(R.string.debug_screen_label_setactive)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DebugInfoScreenBinding.inflate(layoutInflater)
        // Injection must happen before attachView below, since the presenter is an injected field.
        activityComponent.inject(this)
        setContentView(binding!!.root)

        debugInfoScreenPresenter.attachView(this)

        // The content stays invisible until showIssue runs; if no issue id was passed, it never
        // becomes visible.
        binding!!.mainContent.visibility = View.INVISIBLE

        setSupportActionBar(binding!!.toolbarInclude.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.debug_screen_title)

        //show the issue admin functions only if requested by the caller
        showAdminButton = intent.getBooleanExtra("BUNDLE_SHOWADMINBUTTON", false)

        //load issue according to extra params
        val issueId = intent.getStringExtra("BUNDLE_ISSUE_ID")
        // openFromDatabase defaults to true when the extra is absent.
        issueId?.let { debugInfoScreenPresenter.loadIssue(issueId, intent.getBooleanExtra("BUNDLE_OPENFROMDATABASE", true)) }
    }

    /**
     * Only the toolbar's up arrow is handled, by closing the screen; every other item returns
     * false.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }

        return false
    }


    override fun showIssue(issue: Issue) {
        Timber.d("showIssue -> issue: ${issue.id}")

        binding!!.mainContent.visibility = View.VISIBLE

        currentIssue = issue

        // The first subissue is treated as the main issue; an empty list throws here.
        val mainSubIssue = issue.subIssueList[0]

        // Produces e.g. "Name - <formatted date>", or "Name - " when the date is missing.
        val title = mainSubIssue.issueOrMutationName + " - " + if (mainSubIssue.issueDate != null) dateUtil.formatDate(mainSubIssue.issueDate!!) else ""
        binding!!.issueHeader.text = title

        binding!!.issueId.text = issue.id

        binding!!.mutation.text = mainSubIssue.issueOrMutationName
        binding!!.mutationShortcut.text = mainSubIssue.mutationShortcut
        if (mainSubIssue.issueDate != null) {
            binding!!.issueDate.text = dateUtil.formatDate(mainSubIssue.issueDate!!)
        }
        if (issue.bytesOfAllZips != null) {
            binding!!.issueSize.text = formatFileSize(issue.bytesOfAllZips!!.toLong())
        }
        binding!!.contentType.text = mainSubIssue.contentType

        //show thumbnail if possible
        if (mainSubIssue.thumbnailUrl != null && mainSubIssue.thumbnailUrl!!.isNotEmpty()) {
            binding!!.thumbnailUrl.text = mainSubIssue.thumbnailUrl
            // The listener reads the URL from the text view at click time, not from the issue.
            binding!!.openthumbnailUrl.setOnClickListener {
                val httpIntent = Intent(Intent.ACTION_VIEW, Uri.parse(binding!!.thumbnailUrl.text.toString()))
                startActivity(httpIntent)
            }
        } else {
            //hide button
            binding!!.openthumbnailUrl.visibility = View.INVISIBLE
        }

        //show banderole if possible
        if (issue.banderoleUrl != null && issue.banderoleUrl!!.isNotEmpty()) {
            binding!!.banderoleUrl.text = issue.banderoleUrl
            binding!!.openbanderoleUrl.setOnClickListener {
                val httpIntent = Intent(Intent.ACTION_VIEW, Uri.parse(binding!!.banderoleUrl.text.toString()))
                startActivity(httpIntent)
            }
        } else {
            //hide button
            binding!!.openbanderoleUrl.visibility = View.INVISIBLE
            // Unlike the thumbnail, a missing banderole also replaces the text with a dash.
            binding!!.banderoleUrl.text = "-"
        }


        //only show these functions if the issue is currently readable
        if (issue.isReadable) {

            //show buttons to open the issue
            val pathToXml = mainSubIssue.pathOfIssueXml ?: "issue_" + issue.id + "_AndroidNormal.xml"

            //the xml path is shown even when the directory is empty
            val openXmlPath = (fileUtil.getIssuesDir(issue.id).absolutePath + File.separator + pathToXml)
            // When pathOfIssueXml is null, the name falls back to issue_<id>_AndroidNormal.xml
            // under that issue's directory; id 42 gives .../issue_42_AndroidNormal.xml.
            binding!!.issueXml.text = openXmlPath
            binding!!.openIssueXml.setOnClickListener { fileUtil.showFilesForPages(this@DebugInfoScreenActivity, openXmlPath, null, null) }

            // The check is case-sensitive and null-safe: a null or non-PDF content type opens the
            // article reader.
            binding!!.openIssue.setOnClickListener {

                //depending on the content type, we go to a different screen
                if (mainSubIssue.contentType?.contains("PDF") == true) {
                    val intent = PDFReaderActivity.newIntent(this@DebugInfoScreenActivity, issue.id, null, -1)
                    startActivity(intent)
                } else {
                    val intent = ArticleReaderActivity.newIntent(this@DebugInfoScreenActivity, "", null, true, false)
                    startActivity(intent)
                }
            }

            //show subissue details
            fillSubIssues(issue.subIssueList)

        } else {
            //hide the xml path and disable the button to open the issue, because it can't be opened
            hideView(binding!!.issueXml)
            // Subissue cards are only built in the readable branch; here the button is disabled
            // and dimmed to 0.1 alpha.
            binding!!.openIssue.isEnabled = false
            binding!!.openIssue.alpha = 0.1f
        }

        //only fill ui if the device is a tablet and the admin button is requested
        if (mDeviceHelper.isTablet() && showAdminButton) {
            //show fields and functions for issue administration
            val visibilityDate = issue.visibilityDate

            // Without a visibility date the field keeps its layout text.
            if (visibilityDate != null) {
                binding!!.issueVisibilityDate.text = dateUtil.formatDate(visibilityDate)
            }
            // currentIssue was set to this issue above, so the label reflects its active flag.
            updateActiveButton(currentIssue!!.isActive)

            binding!!.issueAdminActive.setOnClickListener(View.OnClickListener {
                // Passes the issue's id, its active flag as captured here, and the button itself
                // to the presenter's confirm dialog.
                debugInfoScreenPresenter.showToggleConfirmDialog(issue.id, issue.isActive, binding!!.issueAdminActive)
            })
        } else {
            //hide only admin mode parts
            hideView(binding!!.issueVisibilityDate)
            // In non-admin mode, the visibility-date row and the toggle are removed from the
            // layout.
            binding!!.issueAdminActive.visibility = View.GONE
        }

        // The character count is only logged, not shown on screen.
        val length = countCharacters(issue)
        Timber.d("countCharacters(issue)=$length")
    }

    /**
     * Restores full opacity and the enabled state of the toggle button; onActiveStateChanged also
     * calls it.
     */
    override fun enableActiveButton() {
        //re-enable issue active button
        binding!!.issueAdminActive.alpha = 1.0f
        binding!!.issueAdminActive.isEnabled = true
    }

    override fun onActiveStateChanged(isActive: Boolean) {
        // Keeps the cached issue in step with the new state, so later label updates read the right
        // flag.
        currentIssue?.isActive = isActive
        updateActiveButton(isActive)
        enableActiveButton()
    }
}
