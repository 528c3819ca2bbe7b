/*
 * Shows a full-screen, swipeable image slideshow with a top bar, a bottom caption bar and a page
 * counter. onCreate reads the intent extras and takes one of two routes. It either asks the
 * injected presenter to load an add-on, which later calls back into showSlideshow, or it builds
 * image entries straight from a list of file paths. Both routes fill the images field and then run
 * initSlideshow, which attaches the adapter and page callback, jumps to the requested start page
 * and sizes the bottom bar. Tapping an image toggles the bars, and onDestroy restores the window
 * state saved in onCreate.
 */
package at.apa.pdfwlclient.ui.slideshow

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import androidx.viewpager2.widget.ViewPager2
import app.config.AppConfig
import app.config.PreferencesHelper
import app.ui.binding.ActivitySlideshowBinding
import app.util.IssueFiles
import app.util.ViewUtils
import app.util.WindowStateHelper
import at.apa.pdfwlclient.data.model.SlideshowImage
import at.apa.pdfwlclient.data.model.issue.AddOn
import at.apa.pdfwlclient.ui.BaseActivity
import at.apa.pdfwlclient.whitelabel.R
import javax.inject.Inject
import slideshow.SlideshowView
import slideshow.SlideshowPresenter
import slideshow.SlideshowAdapter
import timber.log.Timber

class SlideshowActivity : BaseActivity(), SlideshowView {
    @Inject
    lateinit var slideshowPresenter: SlideshowPresenter

    @Inject
    lateinit var presenterHelper: AppConfig

    @Inject
    lateinit var extraUtil: PreferencesHelper

    @Inject
    lateinit var viewUtil: ViewUtils

    @Inject
    lateinit var fileUtil: IssueFiles

    private lateinit var binding: ActivitySlideshowBinding

    /**
     * Holds the value returned by WindowStateHelper.saveWindowState in onCreate; it is handed back
     * unchanged in onDestroy.
     */
    private var savedWindowState = 0
    private var adapter: SlideshowAdapter? = null

    private var images: List<SlideshowImage>? = null

    private var startIndex = 0
    private var controlsVisible = true

    /**
     * Set to -1 until the first onPageSelected call, so the zoom reset skips the first call
     * because there is no previous page yet.
     */
    private var currentPosition: Int = -1

    /**
     * Measures every title at 18sp within the first getDisplaySize value minus padding, adds the
     * padding and keeps the largest sum. It returns 0 when images is null or empty. For example,
     * if dpToPx(18f) gives 54, padding is 108, and titles measuring 50 and 120 give 228.
     */
    private fun calculateTextViewHeight(): Int {
        var maxHeight = 0
        images?.let {
            val textSize: Int = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 18f, resources.displayMetrics
            ).toInt()
            val padding = viewUtil.dpToPx(18f) * 2
            val maxSize = viewUtil.getDisplaySize(this)[0]

            // calculate max height for TextView + Padding
            for (img in it) {
                val height: Int = viewUtil.measureTextHeight(img.title, textSize, maxSize - padding)
                if ((height + padding) > maxHeight) maxHeight = height + padding
            }
        }
        Timber.d("Slideshow -> calculateTextViewHeight: maxHeight=$maxHeight")
        return maxHeight
    }

    /**
     * init slideshow
     */
    private fun initSlideshow(issueId: String, directory: String) {
        images?.let { images ->
            // check if slideshowNumber is passed via Intent
            var slideshowPosition = intent.getIntExtra("BUNLDE_SLIDESHOWNUMBER", -1)
            if ((slideshowPosition != -1) && (images.size > slideshowPosition)) {
                startIndex = slideshowPosition
            }
            Timber.d("Slideshow -> jump to given index (slideshowNumber: $startIndex)")

            // prepare images
            adapter = SlideshowAdapter(fileUtil, images, issueId, directory)

            // A tap reported by the adapter flips the bars to the opposite of their current state.
            adapter!!.setOnToggleControlsListener {
                showOrHideControls(!controlsVisible)
            }
            binding!!.viewPager.adapter = adapter
            binding!!.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    Timber.d("Slideshow -> onPageSelected: pos=$position")
                    updatePageInfo(position)
                    // Changing pages always brings the bars back, even if the user had hidden
                    // them.
                    showOrHideControls(true)

                    // Resets zoom on the page being left, looked up through the old position
                    // before it is overwritten, so returning to that page shows it unzoomed.
                    if (currentPosition != -1) {
                        this@SlideshowActivity.images?.get(currentPosition)?.touchImageView?.resetZoom()
                    }
                    currentPosition = position

                }
            })

            binding!!.viewPager.currentItem = startIndex
            // Called directly so the counter and title match the start page without depending on
            // the page callback.
            updatePageInfo(startIndex)
            // Runs last because the height depends on the titles in the images list.
            updateLayoutHeight()
        }
    }

    private fun updateLayoutHeight() {
        // set textview with calculated sizes
        val textheight: Int = calculateTextViewHeight()

        // The cast requires the bottom bar to sit in a FrameLayout; any other parent throws
        // ClassCastException.
        val params: FrameLayout.LayoutParams = binding!!.bottomBar.layoutParams as FrameLayout.LayoutParams
        params.height = textheight
        binding!!.bottomBar.layoutParams = params
    }

    /**
     * update slidehow title and page info
     */
    @SuppressLint("SetTextI18n")
    private fun updatePageInfo(position: Int) {
        images?.let {
            // The counter is 1-based: position 2 of 7 images shows "3/7".
            binding!!.pageIndicator.text = (position + 1).toString() + "/" + it.size
            binding!!.titleText.text = it[position].title
        }
    }

    /**
     * show/hide controlls and text
     */
    private fun showOrHideControls(show: Boolean) {
        Timber.d("Slideshow -> showOrHideControlsAndText: show=$show, controlsVisible=$controlsVisible")
        // Acts only on a real change of state, so repeated show requests while the bars are
        // visible do not replay the animations.
        if (show && !controlsVisible) {
            // show
            val animTop = AnimationUtils.loadAnimation(this, R.anim.movedownfromtopscreen)
            binding.topBar.startAnimation(animTop)
            val animBottom = AnimationUtils.loadAnimation(this, R.anim.moveupfrombottomscreen)
            binding.bottomBar.startAnimation(animBottom)
            binding.topBar.visibility = View.VISIBLE
            binding.bottomBar.visibility = View.VISIBLE
            controlsVisible = true
        } else if (!show && controlsVisible) {
            // hide
            val animTop = AnimationUtils.loadAnimation(this, R.anim.moveouttotopscreen)
            binding.topBar.startAnimation(animTop)
            val animBottom = AnimationUtils.loadAnimation(this, R.anim.moveouttobottomscreen)
            binding.bottomBar.startAnimation(animBottom)
            binding.topBar.visibility = View.GONE
            binding.bottomBar.visibility = View.GONE
            controlsVisible = false
        }
    }

    private fun showSlideShowImages(imagePaths: List<String>, issueId: String, directory: String) {
        Timber.d("Slideshow -> showSlideShowImages: $images")

        val images = ArrayList<SlideshowImage>()
        for (path in imagePaths) {
            // Path-only entries get empty strings for the other fields, so the title text is empty
            // on this route.
            images.add(SlideshowImage("", "", "", path))
        }
        this.images = images
        initSlideshow(issueId, directory)
    }

    @SuppressLint("ClickableViewAccessibility", "SetTextI18n")
    override fun showSlideshow(addOn: AddOn) {
        Timber.d("Slideshow -> showSlideShow: ${addOn.slideshowImages}")

        images = addOn.slideshowImages
        val issueId = addOn.owningIssueId
        val directory = addOn.directory
        // If the add-on lacks either value, the images are stored but initSlideshow never runs, so
        // no pages appear.
        if ((issueId != null) && (directory != null)) {
            initSlideshow(issueId, directory)
        }
    }

    public override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Screen width can change on rotation, so the bottom bar height is measured again.
        updateLayoutHeight()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySlideshowBinding.inflate(layoutInflater)
        // Injection must happen before the presenter is used below.
        activityComponent.inject(this)
        setContentView(binding!!.root)

        slideshowPresenter.attachView(this)
        savedWindowState = WindowStateHelper.saveWindowState(window)
        val addOnId: String = intent.getStringExtra("BUNLDE_ADDONID") ?: ""
        val issueId: String = intent.getStringExtra("BUNDLE_ISSUE_ID") ?: ""
        val directory: String = intent.getStringExtra("BUNLDE_DIRECTORY") ?: ""
        val slideshowImages: List<String> =
            intent.getStringArrayListExtra("BUNLDE_SLIDESHOWIMAGES") ?: emptyList()

        // The add-on route wins when both are possible and does not need the directory extra,
        // since the add-on supplies it. If neither condition holds, only the back button works.
        if ((addOnId.isNotEmpty()) && (issueId.isNotEmpty())) {
            // get image infos from the presenter
            slideshowPresenter.loadAddOn(addOnId, issueId)
        } else if (slideshowImages.isNotEmpty() && issueId.isNotEmpty() && directory.isNotEmpty()) {
            // get image infos from intent
            showSlideShowImages(slideshowImages, issueId, directory)
        }

        // back button listener
        binding.backButton.setOnClickListener {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        WindowStateHelper.restoreWindowState(window, savedWindowState)
        // Detaching stops the presenter from calling showSlideshow on a destroyed activity.
        slideshowPresenter.detachView()

        // unbind all images
        images?.let {
            // Clears each entry's view reference so the image entries no longer point at views of
            // this activity.
            for (image in it) {
                image.touchImageView = null
            }
        }
    }
}
