/*
 * Presents an issue's PDF pages in the reader and turns taps and drawing calls from the reader
 * view into actions on that view. createSuperDocForPDFLibrary builds one SuperDoc over every
 * sub-issue page, and createSuperDoc later swaps thumbnails and placeholder pages for real ones as
 * downloads finish. While the reader draws, drawAddOns places cached add-on icons over article
 * blocks, and drawDebugOverlay outlines blocks in developer mode; both use the same scaling and
 * scroll maths. attachView must run before drawing, because it sets the icon size and the paints.
 * detachView recycles the cached icons, and the bus and loading subscriptions are disposed and
 * recreated on each subscribe call.
 */
package app.issue.view

import android.annotation.SuppressLint
import android.content.res.TypedArray
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.graphics.Rect
import android.text.TextPaint

import androidx.annotation.DrawableRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat

import at.apa.pdfwlclient.APAWlApp
import at.apa.pdfwlclient.data.local.IssueModelDatabaseHelper
import at.apa.pdfwlclient.data.model.issue.AddOn
import at.apa.pdfwlclient.data.model.issue.Block
import at.apa.pdfwlclient.data.model.issue.Issue
import at.apa.pdfwlclient.data.model.issue.Page
import at.apa.pdfwlclient.pdfreader.PDFReaderActivity
import at.apa.pdfwlclient.ui.BasePresenter
import at.apa.pdfwlclient.ui.inappwebview.InAppWebViewActivity
import at.apa.pdfwlclient.whitelabel.R

import com.radaee.pdf.Document
import com.radaee.pdf.SuperDoc
import com.radaee.reader.PDFGLLayoutView

import app.rxbus.RxDownloadFailedBus
import app.rxbus.RxPageReadyBus
import app.rxbus.DownloadProgressBus
import app.rxbus.RxCloseIssueBus
import app.rxbus.progress

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.Locale
import java.util.Optional

import kotlin.math.roundToInt

import app.util.BlockComparator
import app.config.AppConfig
import app.config.PreferencesHelper
import app.stats.StatsEvent
import app.stats.StatsEventType
import app.stats.StatsManager
import app.util.IssueFiles
import app.util.DisposableUtils
import app.util.UrlHelper
import app.datamanager.DataManager
import app.dao.BlockDao
import app.audio2.AudioPlaylistBuilder

import timber.log.Timber

/**
 * Presenter for an IssueReaderView. The single-word public methods at the end forward to the
 * longer-named implementations, so both names reach the same code.
 */
class PDFReaderPresenter(private val dataManager: DataManager, private val assetsHelper: AppConfig, private val preferencesHelper: PreferencesHelper,
                         private val issueModelDatabase: IssueModelDatabaseHelper, private val rxDownloadFailedBus: RxDownloadFailedBus,
                         private val rxProgressBus: DownloadProgressBus, private val rxPageReadyBus: RxPageReadyBus,
                         private val rxCloseIssueBus: RxCloseIssueBus, private val statsManager: StatsManager, private val fileUtil: IssueFiles
                         , private val urlHelper: UrlHelper, private val blockDao: BlockDao, private val audioPlayerHelper: AudioPlaylistBuilder) : BasePresenter<IssueReaderView>() {
    /**
     * Edge length in pixels of the square add-on icons. It is read from resources in attachView
     * and also serves as the step between icons drawn side by side; until then it is 0.
     */
    private var thumbnailSize = 0
    /**
     * Copied from the developer-mode preference in attachView; drawDebugOverlay draws nothing
     * while it is false.
     */
    private var debugOverlayEnabled = false
    /**
     * Set by the init block from the configured overlay icon opacity; drawAddOns returns at once
     * while it is false.
     */
    private var addOnIconMode = false

    /** Icon key (add-on type + icon type) -> rendered icon bitmap */
    private val iconBitmapCache: MutableMap<String, Bitmap?> = LinkedHashMap()
    /**
     * These paints for the debug overlay are configured by createOSDPaint in attachView, so they
     * are plain until then.
     */
    private var textPaint: TextPaint = TextPaint()
    private var backgroundPaint: Paint = Paint()
    private var borderPaint: Paint = Paint()
    /**
     * Replaced in attachView by a paint with bitmap filtering, so scaled icons are smoothed.
     */
    private var bitmapPaint: Paint = Paint()
    /**
     * Each subscription is disposed before it is replaced, so calling its subscribe method again
     * never leaves two live listeners.
     */
    private var loadIssueSubscription: Disposable? = null
    private var progressSubscription: Disposable? = null
    private var pageReadySubscription: Disposable? = null
    private var closeSubscription: Disposable? = null
    private var downloadFailedSubscription: Disposable? = null
    private var audioPlayerSubscription: Disposable? = null

    @SuppressLint("CheckResult")
    fun createSuperDoc(issueId: String, doc: SuperDoc?, m_view: PDFGLLayoutView?, pageList: MutableList<Page>, pageIndex: Int, firstPageInSubIssue: Boolean, currentPageIndex: Int) {

        // Replace the page once it is complete and correct the page sizes of the sub issue if needed
        Single.fromCallable {
            // The completeness check reads the database, so it runs inside fromCallable on the io
            // scheduler rather than on the caller's thread.
            issueModelDatabase.isPageComplete(pageList[pageIndex].id)
        }.map { isComplete ->
            Timber.d("PDF ($issueId) -> Presenter -> checkPageInitialization (replace page) pageIndex=$pageIndex, isComplete=$isComplete")
            // Stays empty unless a reloaded page must replace the shown one; an empty result makes
            // the subscriber do nothing.
            var pageOptional: Optional<Page> = Optional.empty()
            if (isComplete && doc != null) {
                val page = pageList[pageIndex]
                // Only the first page of a sub-issue is measured, and a correction found there is
                // applied to the whole sub-issue range.
                if (firstPageInSubIssue) {
                    Timber.d("PDF ($issueId) -> Presenter -> checkPageInitialization -> firstPageInSubIssue pageIndex=$pageIndex")
                    val document = Document()
                    // The page's own PDF file is opened on its own to read its real size, which is
                    // then compared with the size stored in the SuperDoc.
                    document.Open(doc.getPDFPath(pageIndex), "")
                    val pageWidthOfPdf = Math.ceil(document.GetPageWidth(0).toDouble())
                    val pageHeightOfPdf = Math.ceil(document.GetPageHeight(0).toDouble())
                    val pageWidthOfXml = doc.GetPageWidth(pageIndex).toInt()
                    val pageHeightOfXml = doc.GetPageHeight(pageIndex).toInt()
                    // The range covers pageIndex up to pageIndex plus the sub-issue page count.
                    // For example, a PDF 600 wide against a stored width of 1200 gives factor 0.5,
                    // which the layout view uses to rescale around currentPageIndex.
                    if (isPageSizeCorrectionNeeded(issueId, pageWidthOfPdf, pageHeightOfPdf, pageWidthOfXml, pageHeightOfXml)) {
                        val sizeOfSubIssue = issueModelDatabase.getSubIssuePageCount(page.subIssueId, page.owningIssueId)
                        val lastPageIndex = pageIndex + sizeOfSubIssue
                        val factor = (pageWidthOfPdf / pageWidthOfXml).toFloat()
                        Timber.w("PDF ($issueId) -> Presenter -> checkPageInitialization -> checkFirstPageInSubIssue -> change size of pdf pages! width from $pageWidthOfXml to  $pageWidthOfPdf, height from $pageHeightOfXml to $pageHeightOfPdf,  index: from $pageIndex to $lastPageIndex (sizeOfSubIssue=$sizeOfSubIssue), factor: $factor")
                        doc.updateWidthAndHeightForSubIssue(issueId, pageIndex, lastPageIndex, pageWidthOfPdf.toInt(), pageHeightOfPdf.toInt())
                        m_view?.refreshAfterPageSizeReset(issueId, currentPageIndex, factor)
                    }
                    // Closed on both branches, whether or not a correction was made.
                    document.Close()
                }
                // A page already marked fully loaded is not fetched again. Otherwise the stored
                // copy is loaded, flagged complete and fully loaded, and emitted for replacement.
                if (!page.isFullyLoadedInPDFReader) {
                    val loadedPage = dataManager.getPageDatabase().findPage(pageList[pageIndex].id, pageList[pageIndex].owningIssueId)
                    if (loadedPage != null) {
                        loadedPage.isFullyLoadedInPDFReader = true
                        loadedPage.isComplete = true
                        Timber.d("PDF ($issueId) -> Presenter -> checkPageInitialization (replace page)  pageIndex=%s is not fully loaded!", pageIndex)
                        pageOptional = Optional.of(loadedPage)
                    }
                }
            }
            // If the page is not complete, doc is null, the page is already loaded, or the
            // database lookup returns null, this is empty.
            pageOptional
        }.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                { pageOptional ->
                    if (pageOptional.isPresent) {
                        Timber.d("PDF ($issueId) -> Presenter -> checkPageInitialization (replace page)  replace pageIndex=$pageIndex")
                        // Runs on the main thread because of observeOn, so the view is only
                        // touched there.
                        view?.replacePage(pageOptional.get())
                    }
                }, {
            // Errors are only logged, and the page stays as it was.
            Timber.e(it, "PDF ($issueId) -> Presenter -> Error while checkPageInitialization (replace page) ")
        })

        // Swap the preview thumbnail for the real PDF once the page is complete
        Single.fromCallable {
            // This second chain is separate from the first, so the two may finish in either order.
            issueModelDatabase.isPageComplete(pageList[pageIndex].id)
        }.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                { isComplete ->
                    if (isComplete && m_view != null) {
                        // Only a slot that still shows a preview thumbnail is swapped. After a
                        // successful swap the layout view redraws that page.
                        if (doc != null && doc.isPreviewThumbnail(pageIndex)) {
                            val replaceThumbnailWithPdf = doc.replaceThumbnailWithPdf(issueId, pageIndex)
                            Timber.d("PDF ($issueId) -> Presenter -> checkPageInitialization: replaceThumbnailWithPdf=$pageIndex: $replaceThumbnailWithPdf")
                            if (replaceThumbnailWithPdf) {
                                m_view.PDFUpdateCurrPage(issueId, pageIndex)
                            }
                        }
                    }
                }, {
            Timber.e(it, "PDF ($issueId) -> Presenter -> Error while checkPageInitialization replaceThumbnailWithPdf")
        })

    }

    /**
     * Builds one DocInfo per page, in sub-issue order, into an array of pageSize slots; count is
     * the running slot index across all sub-issues, so pageSize must be at least the total page
     * count.
     */
    fun createSuperDocForPDFLibrary(issue: Issue, pageSize: Int): Document {
        Timber.d("PDF (${issue.id} -> Presenter -> createSuperDocForPDFLibrary with pageSize $pageSize")
        val docInfoArray: Array<SuperDoc.DocInfo?> = arrayOfNulls(pageSize)
        var width = 0
        var height = 0
        var count = 0
        for (subIssue in issue.subIssueList) {
            val baseIssuePath = fileUtil.getIssuesDir(subIssue.owningIssueId).toString()
            // firstInSubIssue marks the page whose PDF is measured. checkSizes turns off once a
            // correction is found, so later pages reuse the corrected size.
            var firstInSubIssue: Boolean = true
            var checkSizes = true
            for (page in subIssue.pageList) {
                var path = baseIssuePath + File.separator + page.directory + File.separator + page.pdf
                if (firstInSubIssue) {
                    // A missing stored width or height becomes 0.
                    width = page.width?.toInt() ?: 0
                    height = page.height?.toInt() ?: 0
                    firstInSubIssue = false
                    // Only a downloaded first page can be measured; otherwise the stored sizes are
                    // used unchanged.
                    if (page.isComplete) {
                        Timber.d("PDF (${issue.id}) -> Presenter -> createSuperDocForPDFLibrary: firstPageInSubIssue (and complete)")
                        val doc = Document()
                        doc.Open(path, "")
                        val pageWidthOfPdf = Math.ceil(doc.GetPageWidth(0).toDouble())
                        val pageHeightOfPdf = Math.ceil(doc.GetPageHeight(0).toDouble())
                        val pageSizeCorrectionNeeded = isPageSizeCorrectionNeeded(issue.id, pageWidthOfPdf, pageHeightOfPdf, width, height)
                        if (pageSizeCorrectionNeeded) {
                            Timber.w("PDF (${issue.id}) -> Presenter -> createSuperDocForPDFLibrary -> change size of pdf pages... width from $width to  $pageWidthOfPdf," +
                                    "height from $height to $pageHeightOfPdf")
                            width = pageWidthOfPdf.toInt()
                            height = pageHeightOfPdf.toInt()
                            checkSizes = false
                        }
                        doc.Close()
                    }
                } else {
                    // Without a correction, each page keeps its own stored size. After a
                    // correction, width and height carry the PDF size forward to every later page
                    // of this sub-issue.
                    if (checkSizes) {
                        width = page.width?.toInt() ?: 0
                        height = page.height?.toInt() ?: 0
                    }
                }
                val info = SuperDoc.DocInfo()
                // The thumbnail path is built from the same issue directory and page directory as
                // the PDF path, with the thumbnail file name.
                info.cachePath = fileUtil.getCacheDir()?.absolutePath
                info.thumbnailPath = fileUtil.getIssuesDir(page.owningIssueId).toString() + File.separator + page.directory + File.separator + page.thumbnail
                info.issueId = issue.id
                info.widthThumbnail = width
                info.heightThumbnail = height
                info.isDoublePage = page.isDoublePage ?: false
                info.isPreviewThumbnail = false
                // m_pstart records where this entry begins in the combined page sequence; each
                // entry holds exactly one PageInfo.
                info.m_pstart = count
                info.m_pages = arrayOf(SuperDoc.PageInfo().also { pageInfo ->
                    pageInfo.width = width
                    pageInfo.height = height
                })
                if (page.isDoublePage == true) {
                    // Even slot indexes of double pages point to a separate file. For example,
                    // "dir/p3.pdf" becomes "dir/p3" plus the appendix plus ".pdf", because the
                    // greedy group keeps everything before the last match.
                    if (count % 2 == 0) {
                        // Even positions of a double page use the double-page PDF file
                        path = path.replace("(?s)(.*).pdf".toRegex(),"$1" + SuperDoc.DOUBLEPAGE_APPENDIX + ".pdf")
                    }
                }
                info.m_path = path
                Timber.v("PDF (${issue.id}) -> Presenter -> createSuperDocForPDFLibrary: count=" + count + ", isDoublePage=" + page.isDoublePage + ", width=" + width + ", height=" + height + ", path=" + path)
                docInfoArray[count] = info
                count++
            }
        }
        // The false argument is passed straight to the SuperDoc constructor.
        return SuperDoc(docInfoArray, false)
    }

    /**
     * Pages are drawn in list order: index 0 uses the left page size, and index 1 uses the right
     * page size shifted right by the left page width.
     */
    fun drawAddOns(canvas: Canvas, scrollX: Float, scrollY: Float, w_pdf_left: Int, h_pdf_left: Int, w_pdf_right: Int, h_pdf_right: Int,
                   isPureEPaperEnabled: Boolean, currentPages: MutableList<Page>) {
        var w_pdf: Int
        var h_pdf: Int
        var left: Int
        var right: Int
        var top: Int
        var bottom: Int
        if (!addOnIconMode) {
            return
        }

        if (isPureEPaperEnabled) {
            return
        }

        // Counts pages, not blocks, so it tells the left page from the right one.
        var index = 0
        var firstDrawnIconType: String
        for (page in currentPages) {
            var drawCount: Int
            for (blocksWithAddons in collectAddOnBlocks(page)) {
                // Reset for each block. drawCount is the 1-based slot of the next icon, and
                // firstDrawnIconType holds the type of the icon drawn last, so a following add-on
                // of that same type is skipped.
                firstDrawnIconType = ""
                drawCount = 1
                for (addOn in blocksWithAddons.addOn) {
                    // Once one icon is drawn, this config stops at the first icon of each block.
                    if (assetsHelper.isMultipleAddonsDisplayJustFirst && drawCount > 1) {
                        // Show only the first add-on icon of a block
                        break
                    }
                    if (addOn.type == firstDrawnIconType) {
                        continue
                    }
                    val iconBitmap: Bitmap? = when (addOn.type) {
                        "image" -> {
                            // Counts every image add-on in the block. At or above a nonzero
                            // threshold, one slideshow icon stands in for all of them; a threshold
                            // of 0 turns this off.
                            val numberOfImageAddons = blocksWithAddons.addOn.count { it.type == "image" }
                            if (assetsHelper.addonArticleImageThreshold != 0 && numberOfImageAddons >= assetsHelper.addonArticleImageThreshold) {
                                // Threshold of image add-ons reached: show a slideshow icon instead
                                firstDrawnIconType = "image"
                                loadAddOnIcon(AddOn.TYPE.slideshow, addOn.iconType)
                            } else {
                                if (assetsHelper.isAddonArticleImageShowIcon) {
                                    firstDrawnIconType = "image"
                                    loadAddOnIcon(AddOn.TYPE.image, addOn.iconType)
                                } else null
                            }
                        }

                        "video" -> {
                            if (assetsHelper.isAddonArticleVideoShowIcon) {
                                firstDrawnIconType = "video"
                                loadAddOnIcon(AddOn.TYPE.video, addOn.iconType)
                            } else null
                        }

                        "slideshow" -> {
                            if (assetsHelper.isAddonArticleSlideshowShowIcon) {
                                firstDrawnIconType = "slideshow"
                                loadAddOnIcon(AddOn.TYPE.slideshow, addOn.iconType)
                            } else null
                        }

                        "weblink" -> {
                            // Weblinks have separate switches for news-item add-ons and block
                            // add-ons, chosen by where collectAddOnBlocks found them.
                            val showIcon = when (blocksWithAddons.addonOwner) {
                                AddOnOwner.NEWSITEM -> assetsHelper.isAddonArticleWeblinkShowIcon
                                AddOnOwner.BLOCK -> assetsHelper.isAddonBlockWeblinkShowIcon
                            }
                            if (showIcon) {
                                firstDrawnIconType = "weblink"
                                loadAddOnIcon(AddOn.TYPE.weblink, addOn.iconType)
                            } else null
                        }

                        else -> {
                            null
                        }
                    }
                    // A hidden type, an unknown type, or an icon that failed to load uses no slot,
                    // so drawCount does not advance.
                    if (iconBitmap == null) continue

                    // Only the first two pages get a distinct size; any page after the second uses
                    // the left page size.
                    w_pdf = if (index == 1) w_pdf_right else w_pdf_left
                    h_pdf = if (index == 1) h_pdf_right else h_pdf_left

                    // Calculate position of the add-on icons
                    left = if (blocksWithAddons.block.blockTopLeftX != null) (blocksWithAddons.block.blockTopLeftX!! * w_pdf).roundToInt() - scrollX.toInt() else 0
                    // Block corners are multiplied by the page size in pixels and shifted by the
                    // scroll offset. For example, 0.25 × 1000 − 100 gives 150. A missing corner
                    // becomes 0.
                    right = if (blocksWithAddons.block.blockBottomRightX != null) (blocksWithAddons.block.blockBottomRightX!! * w_pdf).roundToInt() - scrollX.toInt() else 0
                    top = if (blocksWithAddons.block.blockTopLeftY != null) (blocksWithAddons.block.blockTopLeftY!! * h_pdf).roundToInt() - scrollY.toInt() else 0
                    bottom = if (blocksWithAddons.block.blockBottomRightY != null) (blocksWithAddons.block.blockBottomRightY!! * h_pdf).roundToInt() - scrollY.toInt() else 0
                    // On the right page, adding w_pdf_left moves the block past the left page.
                    if (index == 1) {
                        left += w_pdf_left
                        right += w_pdf_left
                    }
                    val height = bottom - top
                    val width = right - left
                    val position = assetsHelper.addonIconPosition
                    val x: Int
                    val y: Int
                    when (position) {
                        "TOP_LEFT" -> {
                            // Left positions stack icons rightward from the block's left edge: the
                            // first sits at left, and the second at left plus thumbnailSize.
                            x = left + (thumbnailSize * (drawCount - 1))
                            y = top
                        }

                        "CENTER_LEFT" -> {
                            x = left + (thumbnailSize * (drawCount - 1))
                            y = (top + height / 2) - (thumbnailSize / 2)
                        }

                        "BOTTOM_LEFT" -> {
                            x = left + (thumbnailSize * (drawCount - 1))
                            y = bottom - thumbnailSize
                        }

                        "TOP_RIGHT" -> {
                            // Right positions stack icons leftward, and the first icon ends
                            // exactly at the block's right edge.
                            x = right - (thumbnailSize * drawCount)
                            y = top
                        }

                        "CENTER_RIGHT" -> {
                            x = right - (thumbnailSize * drawCount)
                            y = (top + height / 2) - (thumbnailSize / 2)
                        }

                        "BOTTOM_RIGHT" -> {
                            x = right - (thumbnailSize * drawCount)
                            y = bottom - thumbnailSize
                        }

                        "CENTER" -> {
                            // Counts runs of different consecutive types to estimate how many
                            // icons this block shows, so the row can be centred.
                            val drawAddonCount: Int
                            if (assetsHelper.isMultipleAddonsDisplayJustFirst) {
                                drawAddonCount = 1
                            } else {
                                var lastAddOnType = ""
                                var dCount = 0
                                for (a in blocksWithAddons.addOn) {
                                    if (a.type != lastAddOnType) {
                                        lastAddOnType = a.type.toString()
                                        dCount++
                                    }

                                }
                                drawAddonCount = dCount
                            }
                            // Centres the row on the block's middle. For example, with width 400,
                            // left 0, icon size 40 and two types, the first icon lands at 200 and
                            // the second at 160, so the pair spans 160 to 240.
                            x = (left + (width / 2.0) - (thumbnailSize * drawCount) + (thumbnailSize * (drawAddonCount / 2.0))).toInt()
                            y = ((top + height / 2.0) - (thumbnailSize / 2.0)).toInt()
                        }

                        else -> {
                            // An unknown position setting draws the icon at the canvas origin.
                            x = 0
                            y = 0
                        }
                    }
                    // Cached icons are recycled and removed from the cache in detachView, and
                    // recycled ones are not drawn.
                    if (!iconBitmap.isRecycled) canvas.drawBitmap(iconBitmap, x.toFloat(), y.toFloat(), bitmapPaint)
                    drawCount++
                }
            }
            index++
        }
    }

    /**
     * Developer-mode overlay that prints the page id, number and issue for each visible page, then
     * outlines every block in red with its news item id and type.
     */
    fun drawDebugOverlay(canvas: Canvas, scrollX: Float, scrollY: Float, w_pdf_left: Int, h_pdf_left: Int, w_pdf_right: Int, h_pdf_right: Int, currentPages: MutableList<Page>) {
        if (!debugOverlayEnabled) return
        var w_pdf: Int
        var h_pdf: Int
        var xstart: Int
        var xend: Int
        var ystart: Int
        var yend: Int
        var line: Float
        var index = 0
        for (page in currentPages) {
            if (page != null) {
                val issueInfo = "page=${page.id}, nr=${page.number}, issue=${page.owningIssueId}"
                // The right page's label is right-aligned to the canvas width, and the left page's
                // label starts at x 5. Both sit on the baseline at y 35.
                if (index == 1) {
                    line = canvas.width - textPaint.measureText(issueInfo)
                    canvas.drawRect(createTextBackgroundRect(line - 10, 35f, issueInfo, textPaint), backgroundPaint)
                    canvas.drawText(issueInfo, line - 5, 35f, textPaint)
                } else {
                    canvas.drawRect(createTextBackgroundRect(5f, 35f, issueInfo, textPaint), backgroundPaint)
                    canvas.drawText(issueInfo, 5f, 35f, textPaint)
                }
                w_pdf = if (index == 1) w_pdf_right else w_pdf_left
                h_pdf = if (index == 1) h_pdf_right else h_pdf_left
                // Uses the same scale-and-scroll maths as drawAddOns. All four block corners must
                // be non-null here, because they are unwrapped with !!.
                for (block in page.blockList) {
                    xstart = (block.blockTopLeftX!! * w_pdf).roundToInt() - scrollX.toInt() + if (index == 1) w_pdf_left else 0
                    xend = (block.blockBottomRightX!! * w_pdf).roundToInt() - scrollX.toInt() + if (index == 1) w_pdf_left else 0
                    ystart = (block.blockTopLeftY!! * h_pdf).roundToInt() - scrollY.toInt()
                    yend = (block.blockBottomRightY!! * h_pdf).roundToInt() - scrollY.toInt()
                    canvas.drawRect(xstart.toFloat(), ystart.toFloat(), xend.toFloat(), yend.toFloat(), borderPaint)
                    val newsItemId = block.assignedNewsItem
                    if (newsItemId != null) {
                        // News item id and block type go on fixed baselines 46 and 96 pixels below
                        // the block's top edge.
                        line = ystart + 46f
                        canvas.drawRect(createTextBackgroundRect(xstart + 5f, line, newsItemId, textPaint), backgroundPaint)
                        canvas.drawText(newsItemId, xstart + 5f, line, textPaint)
                    }
                    val blockType = block.type
                    if (blockType != null) {
                        line = ystart + 96f
                        canvas.drawRect(createTextBackgroundRect(xstart + 5f, line, blockType, textPaint), backgroundPaint)
                        canvas.drawText(blockType, xstart + 5f, ystart + 96f, textPaint)
                    }
                }
            }
            index++
        }
    }

    /**
     * The second parameter is the add-on's icon variant name, compared without regard to case.
     * NONE hides the icon. ADVT always uses one shared advertisement icon, whatever the add-on
     * type.
     */
    private fun loadAddOnIcon(type: AddOn.TYPE, type2: String?): Bitmap? {
        if (type2?.uppercase() == IconType.NONE.name) return null

        if (type2?.uppercase() == IconType.ADVT.name) {
            var iconBitmap = iconBitmapCache[IconType.ADVT.name]
            if (iconBitmap == null) {
                // If creation returns null, a null is stored, and the null check retries on the
                // next draw.
                iconBitmap = createIconBitmap(R.drawable.ic_addon_advertisement)
                iconBitmapCache[IconType.ADVT.name] = iconBitmap
            }
            return iconBitmap
        }

        // The cache key joins type and variant, for example image with ICON_2, so each pair is
        // rendered only once. A null variant counts as DEFAULT.
        val key = type.name + (type2?.uppercase() ?: IconType.DEFAULT.name)
        var iconBitmap = iconBitmapCache[key]
        if (iconBitmap == null) {
            // Without an attached view, nothing is cached and no icon is drawn.
            val pickaxeResources = view?.getContext()?.resources ?: return null
            val typedArray: TypedArray? = addOnIconResByType[type]?.let { pickaxeResources.obtainTypedArray(it) }
            val iconType = type2?.uppercase() ?: IconType.DEFAULT.name
            // An unknown variant name falls back to slot 0 of the type's icon array.
            val position = iconIndexByName[iconType] ?: 0
            // A type missing from addOnIconResByType has no array, so it stays uncached and yields
            // null.
            if (typedArray != null) {
                iconBitmap = createIconBitmap(typedArray.getResourceId(position, 0))
                // The TypedArray is recycled right after one id is read, because it is not kept.
                typedArray.recycle()
                iconBitmapCache[key] = iconBitmap
            }
        }
        // Read from the cache again so the just-stored value is returned. That value can still be
        // null if nothing was stored.
        return iconBitmapCache[key]
    }

    /**
     * Rasterises a drawable into a new square ARGB bitmap of thumbnailSize. attachView must have
     * set a nonzero size first, because Bitmap.createBitmap rejects a width or height of 0.
     */
    private fun createIconBitmap(@DrawableRes res: Int): Bitmap? {
        val context = view?.getContext() ?: return null
        // Turns on AppCompat vector loading before the drawable is fetched, so vector resources
        // can be inflated here.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        val drawable = ContextCompat.getDrawable(context, res)
        if (drawable != null) {
            val b = Bitmap.createBitmap(this.thumbnailSize, this.thumbnailSize, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(b)
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)
            return b
        }
        return null
    }

    /**
     * News items with add-ons come first, each anchored to one of its blocks with its full add-on
     * list. Blocks with no news item follow, each carrying only its first add-on.
     */
    private fun collectAddOnBlocks(page: Page): MutableList<BlocksWithAddons> {
        val result: MutableList<BlocksWithAddons> = mutableListOf()

        //Find all add-ons linked to news item
        for (newsItem in page.newsItemList) {
            if (newsItem.addOnList.isEmpty()) continue
            var blockList: MutableList<Block> = mutableListOf<Block>()
            //Find blocks of news item
            for (block in page.blockList) {
                if (newsItem.id != block.assignedNewsItem) continue
                blockList.add(block)
            }
            // A news item with no block on this page is not drawn.
            if (blockList.isEmpty()) continue
            //take the last block in sort order which is assigned to the current news item (for add-on positioning)
            blockList.sortWith(BlockComparator())
            val size = blockList.size
            val block = blockList[size - 1]
            view?.getViewContext()?.let { APAWlApp.getInstance(it) }
            result.add(BlocksWithAddons(AddOnOwner.NEWSITEM, block, newsItem.addOnList))
        }

        //Find all add-ons not linked to news item directly -> linked to blocks
        for (block in page.blockList) {
            // Blocks that belong to a news item are left out here, because their news item already
            // covers them.
            if (block.assignedNewsItem != null) continue
            if (block.addOnList.isEmpty()) continue
            val addOnList = listOf(block.addOnList[0])
            result.add(BlocksWithAddons(AddOnOwner.BLOCK, block, addOnList))
        }
        return result
    }

    /**
     * Pads the text bounds by 5 pixels on the left and 10 on the right of the measured width. Font
     * metrics top is negative, so the rectangle runs from above the baseline down to its bottom.
     */
    private fun createTextBackgroundRect(x: Float, y: Float, text: String, textPaint: TextPaint): Rect {
        val textFontMetrics = textPaint.fontMetrics
        return Rect(
                (x - 5).toInt(),
                (y + textFontMetrics.top).toInt(),
                (x + textPaint.measureText(text) + 10).toInt(),
                (y + textFontMetrics.bottom).toInt()
        )
    }

    /**
     * Needs a real PDF size above 1 in both dimensions, and both dimensions must differ from the
     * stored size by more than 10 in the same direction. For example, a PDF of 600×800 against
     * 620×820 is corrected, but 612×792 against 615×795 is not.
     */
    private fun isPageSizeCorrectionNeeded(issueId: String, pageWidthOfPdf: Double, pageHeightOfPdf: Double, pageWidthOfXml: Int, pageHeightOfXml: Int): Boolean {
        val result = if (pageWidthOfPdf > 1 && pageHeightOfPdf > 1) {
            val diff = 10
            pageWidthOfPdf + diff < pageWidthOfXml && pageHeightOfPdf + diff < pageHeightOfXml
                    || pageWidthOfPdf - diff > pageWidthOfXml && pageHeightOfPdf - diff > pageHeightOfXml
        } else false
        Timber.d("PDF ($issueId) -> Presenter -> isPageSizeCorrectionNeeded=$result, pdfWidth: $pageWidthOfPdf, pdfHeight: $pageHeightOfPdf, xmlWidth: $pageWidthOfXml xmlHeight: $pageHeightOfXml")
        return result
    }

    /**
     * Must run before any drawing. It reads the developer-mode flag, the icon size from resources
     * and the paint setup, and nothing else sets these.
     */
    override fun attachView(view: IssueReaderView) {
        super.attachView(view)
        debugOverlayEnabled = preferencesHelper.isDeveloperMode
        // Without a context, thumbnailSize keeps its previous value.
        view?.getContext()?.let {
            this.thumbnailSize = it.resources.getDimension(R.dimen.ereader_addon_size).toInt()
        }
        createOSDPaint(textPaint, backgroundPaint, borderPaint)
        bitmapPaint = Paint(Paint.FILTER_BITMAP_FLAG)
    }

    override fun detachView() {
        super.detachView()
        // Resets the current issue id that loadIssue2 stored.
        preferencesHelper.setCurrentIssueId("")
        // Recycled icons are also removed from the cache, so the next draw after a new attach
        // renders them again instead of reusing recycled bitmaps.
        recycleBitmaps()
    }

    private fun recycleBitmaps() {
        for (bitmap in iconBitmapCache.values) {
            bitmap?.recycle()
        }
        iconBitmapCache.clear()
    }

    private fun createOSDPaint(textPaint: TextPaint, backgroundPaint: Paint, borderPaint: Paint) {
        textPaint.color = Color.WHITE
        textPaint.textSize = 42f
        backgroundPaint.color = Color.DKGRAY
        borderPaint.strokeWidth = 2F
        borderPaint.color = Color.RED
        borderPaint.style = Paint.Style.STROKE
    }

    /**
     * Opens a weblink add-on. The attached view must be a PDFReaderActivity, because of the cast
     * below. When offline, only a dialog is shown and no stats event is sent.
     */
    private fun openAddon(addOn: AddOn, page: Page) {
        Timber.d("PDF (${page.owningIssueId}) -> Presenter -> openAddon=$addOn")
        val readerView = view ?: return
        // A missing file name is treated as an empty link.
        val addonLinkUri = addOn.filename ?: ""
        if ((readerView as PDFReaderActivity).isInternetConnected) {
            // The prefixes are matched without regard to case. The external prefix or the
            // isExternal flag sends the link out of the app, and anything else opens in the in-app
            // web view.
            if (addonLinkUri.lowercase(Locale.ROOT).contains("MPS.openLinkExternal://".lowercase(Locale.ROOT))) {
                urlHelper.openLinkExternally(readerView.getContext(), addonLinkUri)
            } else {
                if (addOn.isExternal == true) {
                    urlHelper.openLinkExternally(readerView.getContext(), addonLinkUri)
                } else {
                    if (addonLinkUri.lowercase(Locale.ROOT).contains("MPS.openLinkInternal://".lowercase(Locale.ROOT))) {
                        // The internal prefix is removed before the web view gets the link, while
                        // links without it are passed on whole.
                        val internalLink = addonLinkUri.replace("MPS.openLinkInternal://", "", ignoreCase = true)
                        readerView.getViewContext().startActivity(InAppWebViewActivity.createIntent(readerView.getViewContext(), url = internalLink))
                    } else readerView.getViewContext().startActivity(InAppWebViewActivity.createIntent(readerView.getViewContext(), url = addonLinkUri))
                }
            }
            // Recorded only after a link was opened while online.
            statsManager.trackEvent(
                StatsEvent(
                    StatsEventType.PageOpenAddonWeblink,
                    page.owningIssueId,
                    url = addonLinkUri,
                    leftPageId = page.id
                )
            )
        } else {
            AlertDialog.Builder(readerView.getViewContext()).setMessage(readerView.getViewContext().resources.getString(R.string.addon_link_offline_dialog)).setCancelable(true).setPositiveButton(R.string.ok) { _, _ -> }.create().show()
        }
    }

    /**
     * Unlike openAddon, this does not check connectivity and does not cast the view; urlHelper
     * receives the URI along with false.
     */
    private fun openAnnotationUri(annotationURI: String, page: Page) {
        urlHelper.openLink(view?.getContext(), annotationURI, false)
        statsManager.trackEvent(
                StatsEvent(
                        StatsEventType.PageOpenAddonWeblink,
                        page.owningIssueId,
                        url = annotationURI,
                        leftPageId = page.id
                )
        )
    }

    /**
     * Records whether a BlocksWithAddons came from a news item or a bare block, which picks the
     * weblink visibility switch in drawAddOns.
     */
    private enum class AddOnOwner {
        NEWSITEM, BLOCK
    }

    private data class BlocksWithAddons(val addonOwner: AddOnOwner, val block: Block, val addOn: List<AddOn>)
    /**
     * Icon variant names for add-ons. NONE and ADVT are handled before the index lookup, so they
     * have no slot in iconIndexByName.
     */
    private enum class IconType { NONE, DEFAULT, ADVT, ICON_1, ICON_2, ICON_3, ICON_4, ICON_5 }

    companion object {
        /**
         * Maps a variant name to its position in each type's icon resource array.
         */
        private val iconIndexByName = mapOf(IconType.DEFAULT.name to 0, IconType.ICON_1.name to 1, IconType.ICON_2.name to 2, IconType.ICON_3.name to 3, IconType.ICON_4.name to 4, IconType.ICON_5.name to 5)
        /**
         * Only these four add-on types have icon arrays; any other type gets no icon.
         */
        private val addOnIconResByType = mapOf(
                AddOn.TYPE.image to R.array.addon_icons_image,
                AddOn.TYPE.weblink to R.array.addon_icons_weblink,
                AddOn.TYPE.slideshow to R.array.addon_icons_slideshow,
                AddOn.TYPE.video to R.array.addon_icons_video
        )
    }

    /**
     * This init block sits after the addOnIconMode declaration, because Kotlin runs initializers
     * in source order. Placed earlier, the property's false initializer would overwrite the value.
     */
    init {
        addOnIconMode = assetsHelper.getAddonOverlayIconOpacity() != 0
    }

    /**
     * Subscribes the progress, close and download-failed buses for one issue. Each old
     * subscription is disposed first, and each new one is also added to disposables.
     */
    fun subscribeToBuses(issueId: String) {

        // Download progress of this issue
        DisposableUtils.dispose(progressSubscription)
        progressSubscription = rxProgressBus.observeProgress().subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe { progressEvent ->
            Timber.d("PDF ($issueId) -> Presenter -> RxProgressBus progressEvent: $progressEvent")
            // Progress events carry many issues, so only this issue's entry is forwarded; a
            // missing progress value becomes 0.
            if (progressEvent.progressByIssueId.containsKey(issueId)) {
                view?.updateProgress(progressEvent.progressByIssueId[issueId]?.progress ?: 0f)
            }
        }
        progressSubscription?.let { disposables?.add(it) }

        //subscribe for the bus when the user wants to close the issue
        DisposableUtils.dispose(closeSubscription)
        closeSubscription = rxCloseIssueBus.observe().subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe { event: String ->
            Timber.d("PDF ($issueId) -> Presenter -> RxCloseIssueBus: issueId=$event")
            // The close bus sends issue ids, and only a match closes this reader.
            if (issueId == event) {
                view?.close()
            }
        }
        closeSubscription?.let { disposables?.add(it) }

        DisposableUtils.dispose(downloadFailedSubscription)
        downloadFailedSubscription = rxDownloadFailedBus.observe().subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe {
            // A false value is ignored. On true, the issue is reloaded and the bus's reset is
            // called.
            if (it) {
                view?.reloadIssue()
                rxDownloadFailedBus.reset()
            }
        }
        downloadFailedSubscription?.let { disposables?.add(it) }

    }

    /**
     * Shows loading, stores the issue id as current, and replaces any load still running. On
     * success the view gets the issue; on failure it hides loading and shows an error.
     */
    fun loadIssue2(issueId: String) {
        Timber.d("PDF ($issueId) -> Presenter -> loadIssue(issueId: ${issueId})")

        view?.showLoading()
        preferencesHelper.setCurrentIssueId(issueId)
        DisposableUtils.dispose(loadIssueSubscription)
        loadIssueSubscription = issueModelDatabase.getIssue(issueId).toObservable().subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(
                        { issue ->
                            Timber.d("PDF ($issueId) -> Presenter -> loadIssue issue=$issue")
                            view?.showIssue(issue)
                        },
                        {
                            Timber.e(it, "PDF ($issueId) -> Presenter -> loadIssue error: ${it.message}")
                            view?.hideLoading()
                            view?.showMessage(R.string.pdf_viewer_error_open_pdf)
                        })
        loadIssueSubscription?.let { disposables?.add(it) }
    }

    /** Start settings for the background audio */
    fun initAudioPlayerObject(issue: Issue, newsItemId: String) {
        Timber.d("PDF (${issue.id} -> initAudioPlayerObject with newsItemId $newsItemId")
        view?.showLoading()
        // The audio object is built on the io scheduler. A null result and an error both show the
        // same no-article message, and both hide loading.
        view?.getContext()?.let { context ->
            DisposableUtils.dispose(audioPlayerSubscription)
            audioPlayerSubscription = audioPlayerHelper.createAudioPlayerObject(issue, context).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ audioPlayerObject ->
                    if (audioPlayerObject != null) view?.playAudio(audioPlayerObject, newsItemId)
                    else view?.showMessage(R.string.audio_tts_pdfreader_page_noarticle)
                    view?.hideLoading()
                }, {
                    view?.showMessage(R.string.audio_tts_pdfreader_page_noarticle)
                    view?.hideLoading()
                })
            audioPlayerSubscription?.let { disposables?.add(it) }
        }
    }

    /**
     * Each page-ready event scrolls the view to the page id it carries; null events are ignored.
     */
    fun subscribePageReady(issueId: String) {
        DisposableUtils.dispose(pageReadySubscription)
        pageReadySubscription = rxPageReadyBus.observe().subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe {
            Timber.d("PDF ($issueId) -> Presenter -> RxPageReadyBus pageEvent: $it")
            if (it != null) {
                view?.scrollToPage(it.pageId)
            }
        }
        pageReadySubscription?.let { disposables?.add(it) }
    }

    /**
     * The scrollX and scrollY values are the tap position used for hit testing. Index 0 is the
     * left page and 1 the right, and only the tapped side is checked.
     */
    fun onPdfBlankTapped(issueId: String, currentPages: MutableList<Page>, clickOnRightPage: Boolean, scrollX: Float, scrollY: Float, width: Int, height: Int,
                         isPureEPaperEnabled: Boolean, newsItemCount: Int?, annotationURI: String?) {
        Timber.d("PDF ($issueId) -> Presenter -> OnPDFBlankTapped clickOnRightPage=$clickOnRightPage, x=$scrollX, y=$scrollY, width=$width, height=$height," +
                " isPureEPaperEnabled=$isPureEPaperEnabled, newsItemCount=$newsItemCount, annotationURI=$annotationURI, currentPages=$currentPages")
        // Pure e-paper mode turns off tap actions completely.
        if (isPureEPaperEnabled) {
            view?.hideLoading()
            return
        }
        var blockFound = false
        pages@ for (index in 0 until currentPages.size) {
            val page = currentPages[index]
            if (page == null) continue

            Timber.d("PDF ($issueId) -> OnPDFBlankTapped index=$index and page=${page.number}")
            val clickedOnTheOtherPage = clickOnRightPage && index == 0 || !clickOnRightPage && index == 1
            if (clickedOnTheOtherPage) {
                Timber.w("PDF ($issueId) -> this click concerns the other page (clickOnRightPage=$clickOnRightPage but index=$index)")
                continue
            } else {
                Timber.d("PDF ($issueId) -> this click concerns this page (clickOnRightPage=$clickOnRightPage and index=$index)")
                // A non-empty annotation URI takes priority over block hit testing and ends the
                // search after the first matching page.
                if (annotationURI?.isNotEmpty() == true) {
                    Timber.i("PDF ($issueId) -> Presenter -> annotationURI found ($annotationURI)")
                    openAnnotationUri(annotationURI, page)
                    break
                }
                // A page still downloading only hides the loading state.
                if (!page.isComplete) {
                    view?.hideLoading()
                } else {
                    // Blocks not yet in memory are loaded from blockDao and kept on the page.
                    if (page.blockList.isEmpty()) {
                        page.blockList = blockDao.getBlocks(page.id, page.owningIssueId)
                    }

                    // The no-articles message needs a null annotation URI, so an empty URI stays
                    // silent. It is also skipped when newsItemCount is exactly 0.
                    if (annotationURI == null) {
                        if (page.blockList.isEmpty()) {
                            if (newsItemCount == null || newsItemCount != 0) {
                                view?.showMessage(R.string.pdf_viewer_openarticlereader_no_newsitems)
                            }
                        }
                    }

                    for (block in page.blockList) {
                        var point = Point()
                        point.x = scrollX.toInt()
                        point.y = scrollY.toInt()
                        // Right-page taps are shifted into page-local coordinates. For example,
                        // with width 800, a tap at x 1000 becomes 200.
                        if (index == 1 && point.x > width) {
                            // Make the point relative to the right page
                            point.x = point.x - width
                        }

                        // Each block is tested in turn, so blockFound ends up true only if a block
                        // matched before the loop ended.
                        blockFound = block.pointInPosition(point, width, height)
                        Timber.i("PDF ($issueId) -> clickedBlockFound=$blockFound, width: $width height: $height point: $point")
                        if (blockFound) {
                            // A news item takes priority over the block's own add-ons. Only a
                            // first add-on of type weblink is opened.
                            if (block.assignedNewsItem != null) {
                                Timber.i("PDF ($issueId) -> Presenter -> block.getAssignedNewsItem=${block.assignedNewsItem}")
                                //Open the news item only if not locked in the settings
                                if (preferencesHelper.isLockHtmlOpening == false) view?.openNewsItem(page.owningIssueId, block.assignedNewsItem!!)
                                else Timber.w("PDF ($issueId) -> Presenter -> OnPDFBlankTapped, article found, but locked from settings (lockHtmlOpening)")
                            } else if (!block.addOnList.isEmpty() && block.addOnList[0].type == "weblink") {
                                openAddon(block.addOnList[0], page)
                            }
                            // Leaves both loops at the first hit, so overlapping blocks resolve to
                            // the earliest one in blockList.
                            break@pages
                        } else continue
                    }
                }
            }
        }
        // A hit shows the content; a miss, an incomplete page or an annotation tap hides loading.
        if (blockFound) view?.showContent()
        else view?.hideLoading()
    }

    /**
     * Alias for subscribeToBuses.
     */
    fun observePageDownloads(issueId: String) = subscribeToBuses(issueId)

    fun loadIssue(issueId: String) = loadIssue2(issueId)

    /**
     * Alias for subscribePageReady.
     */
    fun onPdfRendered(issueId: String) = subscribePageReady(issueId)

    /**
     * Alias for createSuperDoc, with identical parameters.
     */
    fun renderPage(issueId: String, doc: SuperDoc?, m_view: PDFGLLayoutView?, pageList: MutableList<Page>, pageIndex: Int, firstPageInSubIssue: Boolean, currentPageIndex: Int) =
            createSuperDoc(issueId, doc, m_view, pageList, pageIndex, firstPageInSubIssue, currentPageIndex)

    /**
     * Alias for createSuperDocForPDFLibrary, which returns the SuperDoc as a Document.
     */
    fun createDocument(issue: Issue, pageSize: Int): Document = createSuperDocForPDFLibrary(issue, pageSize)

    fun prepareAudioDataSource(issue: Issue, newsItemId: String) = initAudioPlayerObject(issue, newsItemId)

    /**
     * Alias for onPdfBlankTapped, with identical parameters.
     */
    fun onBlankTapped(issueId: String, currentPages: MutableList<Page>, clickOnRightPage: Boolean, scrollX: Float, scrollY: Float, width: Int, height: Int,
                      isPureEPaperEnabled: Boolean, newsItemCount: Int?, annotationURI: String?) =
            onPdfBlankTapped(issueId, currentPages, clickOnRightPage, scrollX, scrollY, width, height, isPureEPaperEnabled, newsItemCount, annotationURI)

    /**
     * Alias for drawAddOns.
     */
    fun drawAddons(canvas: Canvas, scrollX: Float, scrollY: Float, w_pdf_left: Int, h_pdf_left: Int, w_pdf_right: Int, h_pdf_right: Int,
                   isPureEPaperEnabled: Boolean, currentPages: MutableList<Page>) =
            drawAddOns(canvas, scrollX, scrollY, w_pdf_left, h_pdf_left, w_pdf_right, h_pdf_right, isPureEPaperEnabled, currentPages)

    /**
     * Alias for drawDebugOverlay, which draws only in developer mode.
     */
    fun drawBlocks(canvas: Canvas, scrollX: Float, scrollY: Float, w_pdf_left: Int, h_pdf_left: Int, w_pdf_right: Int, h_pdf_right: Int, currentPages: MutableList<Page>) =
            drawDebugOverlay(canvas, scrollX, scrollY, w_pdf_left, h_pdf_left, w_pdf_right, h_pdf_right, currentPages)

}
