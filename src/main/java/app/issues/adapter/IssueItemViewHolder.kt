/*
 * Fills one recycled list cell for an issue. bind sizes the cover container from the thumbnail's
 * aspect ratio and the configured size mode, loads the cover and an optional banderole with Glide,
 * and then sets title, colours, selection, debug and status views according to the widget type.
 * bindSpinner, bindProgress, bindActiveIcon and bindSelection can be called again later to refresh
 * only their own views, and bind ends by calling the first two and updatePlayIcon. Clicks reach
 * the listener fragment only if it implements IssueItemListener, while pause and resume go
 * straight to the download manager.
 */
package app.issues.adapter

import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import at.apa.pdfwlclient.APAWlApp
import at.apa.pdfwlclient.whitelabel.R
import at.apa.pdfwlclient.data.model.api.IssueResponse
import at.apa.pdfwlclient.ui.main.personal.zalnolor.ZalnoLorFragment
import app.config.AppConfig
import app.config.PreferencesHelper
import app.issue.IssueLoaderManager
import app.ui.binding.IssueItemBinding
import app.util.AppUtils
import app.util.DateUtil
import app.util.DeviceHelper
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import kotlin.math.roundToInt
import timber.log.Timber

/**
 * [RecyclerView.ViewHolder] containing a reference to the views in an item.
 */
class IssueItemViewHolder(
    itemView: View,
    private val listener: Fragment, // IssueItemListener
    private val issueItemConfig: IssueItemConfig,
    val deviceHelper: DeviceHelper,
    val assetsHelper: AppConfig,
    private val dateUtil: DateUtil,
    val preferencesHelper: PreferencesHelper,
    private val issueDownloadManager: IssueLoaderManager
) : RecyclerView.ViewHolder(itemView) {

    /**
     * Prefix for every log line of this holder, so log output from holders of different widget
     * types can be told apart.
     */
    private fun describe() = "IssueItemAdapter (${issueItemConfig.type}) -> IssueItemViewHolder"

    /**
     * Read once, on first use. Besides turning on the debug overlay, this flag decides in
     * bindActiveIcon whether the active marker shows at all.
     */
    private val isDeviceTablet by lazy { deviceHelper.preferenceFlag }
    /**
     * Lazy, so a later change to the setting reaches only holders that have not read it yet.
     */
    private val isPreferenceEnabled by lazy { preferencesHelper.isDeveloperMode }

    /**
     * When true, the date line shows the issue name instead of the formatted issue date.
     */
    private val isTitleVisible by lazy { assetsHelper.isShowMutationNameInsteadOfIssueDate }
    /**
     * When true, the name line is shown with the issue name, but widget-type branches later in
     * bind may still hide it.
     */
    private val isReadable by lazy { assetsHelper.isMultishelfFenlatroShowIssuename }

    /**
     * Started while a download runs. Each drawable in this group is built on first use from the
     * listener fragment's context, so requireContext throws if the fragment is detached at that
     * moment. create can return null, and updatePlayIcon allows for that.
     */
    private val playToPauseIcon by lazy {
        (AnimatedVectorDrawableCompat.create(
            listener.requireContext(),
            R.drawable.play_to_pause_animation
        ))
    }

    /**
     * Started when the download is paused. It is the counterpart of playToPauseIcon.
     */
    private val pauseToPlayIcon by lazy {
        (AnimatedVectorDrawableCompat.create(
            listener.requireContext(),
            R.drawable.pause_to_play_animation
        ))
    }

    /**
     * Status icon for an issue that is purchased but not yet readable.
     */
    private val cloudDownloadIcon by lazy {
        (VectorDrawableCompat.create(
            listener.requireContext().resources,
            R.drawable.ic_cloud_download_24dp,
            null
        ))
    }

    /**
     * Status icon for a readable issue, except bundles in ZALNOLOR lists.
     */
    private val doneIcon by lazy {
        (VectorDrawableCompat.create(
            listener.requireContext().resources,
            R.drawable.ic_done_24dp,
            null
        ))
    }

    /**
     * Status icon for a readable issue with sub-issues, used only when the widget type is
     * ZALNOLOR.
     */
    private val downloadedBundleIcon by lazy {
        (VectorDrawableCompat.create(
            listener.requireContext().resources,
            R.drawable.ic_downloaded_bundle,
            null
        ))
    }

    /**
     * Status icon for an issue that is neither readable nor purchased.
     */
    private val fileDownloadIcon by lazy {
        (VectorDrawableCompat.create(
            listener.requireContext().resources,
            R.drawable.ic_file_download_black_24dp,
            null
        ))
    }

    /**
     * Active marker for an item whose isActive is true.
     */
    private val visibilityIcon by lazy {
        (VectorDrawableCompat.create(
            listener.requireContext().resources,
            R.drawable.ic_visibility_black_24dp,
            null
        ))
    }

    /**
     * Active marker for an item whose isActive is false.
     */
    private val hiddenIcon by lazy {
        (VectorDrawableCompat.create(
            listener.requireContext().resources,
            R.drawable.ic_visibility_off_24dp,
            null
        ))
    }

    /**
     * Selection icon for an item that is not selected.
     */
    private val unselectedIcon by lazy {
        (VectorDrawableCompat.create(
            listener.requireContext().resources,
            R.drawable.ic_radio_button_unchecked_24dp,
            null
        ))
    }

    /**
     * Selection icon for a selected item.
     */
    private val checkCircleIcon by lazy {
        (VectorDrawableCompat.create(
            listener.requireContext().resources,
            R.drawable.ic_check_circle_24dp,
            null
        ))
    }

    /**
     * Resolved once, at construction, and reused by every bind. Each branch in bind therefore sets
     * visibility explicitly, because a recycled cell would otherwise keep the previous item's
     * state.
     */
    val binding =
        IssueItemBinding.bind(itemView.findViewById<ConstraintLayout>(R.id.issue_item)) // <- inflate itemView before


    /**
     * Forwards unchanged to bind.
     */
    fun bind2(model: IssueResponse, position: Int) = bind(model, position)

    /**
     * Binds the [IssueResponse]
     * @param model A [IssueResponse] with all properties
     * @param position Position of the property in the [Collection]
     */
    fun bind(model: IssueResponse, position: Int) {
        // position is used for logging and for the hero check below.
        Timber.d("${describe()} -> bind position=$position")

        // Starts as the configured height. Only the fixed-width and hero branches replace it.
        var itemHeight = issueItemConfig.height
        var itemWidth: Float

        // Width-to-height ratio used when the thumbnail size is unknown. A zero dimension would
        // otherwise divide by zero or give a zero ratio.
        var scaleFactor = 0.642
        if (model.thumbWidth != 0 && model.thumbHeight != 0) {
            // For example, a 600 by 900 thumbnail gives about 0.667.
            scaleFactor = model.thumbWidth.toDouble() / model.thumbHeight
        }
        // With a ratio of 0.667 and a configured width of 200, the height becomes 200 / 0.667 =
        // 300.
        if (issueItemConfig.sizeMode == ItemSizeMode.FIXED_WIDTH) {
            itemHeight = (issueItemConfig.width / scaleFactor).toFloat()
            itemWidth = issueItemConfig.width
        } else if ((issueItemConfig.sizeMode == ItemSizeMode.FIXED_HEIGHT_HERO
                    || issueItemConfig.sizeMode == ItemSizeMode.FIXED_WIDTH_HERO) && position == 0
        ) {
            // Only the cell at position 0 of a hero shelf is enlarged, by a factor read from
            // resources.
            val factor =
                ResourcesCompat.getFloat(
                    itemView.context.resources,
                    R.dimen.multishelf_heroissue_issue_factor
                )

            itemHeight = issueItemConfig.height * factor
            // For height 300, factor 1.5 and ratio 0.667, this gives height 450 and width about
            // 300, so the hero keeps the thumbnail's aspect ratio.
            itemWidth = (issueItemConfig.height * factor * scaleFactor).toFloat()
        } else if (issueItemConfig.sizeMode == ItemSizeMode.FIXED_WIDTH_HERO && position > 0) {
            // In a FIXED_WIDTH_HERO shelf, cells after the hero are sized like plain FIXED_WIDTH
            // cells.
            itemHeight = (issueItemConfig.width / scaleFactor).toFloat()
            itemWidth = issueItemConfig.width
        } else {
            // FIXED_HEIGHT cells, and FIXED_HEIGHT_HERO cells after position 0, keep the
            // configured height and derive the width, for example 300 * 0.667 = 200.
            itemWidth = (issueItemConfig.height * scaleFactor).toFloat()
        }

        // update item of constraintlayout
        val params = binding.issueContainer.layoutParams
        // toInt truncates, so a width of 199.9 becomes 199 pixels.
        params.width = itemWidth.toInt()
        params.height = itemHeight.toInt()
        // Assigning the params back is what makes the view request a layout with the new size.
        binding.issueContainer.layoutParams = params

        // Log final scaling
        Timber.d("${describe()} -> scaleFactor=$scaleFactor, width=$itemWidth, height=$itemHeight")

        // The cover is loaded only while the context is a usable activity. It is decoded at the
        // container's pixel size and fitted inside it without cropping.
        if (AppUtils.isValidActivityContext(binding.thumbnail.context)) {
            // Decode and scale the bitmap
            Glide.with(binding.thumbnail.context)
                .load(model.firstPageThumbUrl)
                .apply(
                    RequestOptions()
                        .override(
                            params.width,
                            params.height
                        ).centerInside()
                )
                .listener(ThumbnailRequestListener()).into(binding.thumbnail)
        }

        // Apply Issue banderole
        if (!model.banderoleUrl.isNullOrEmpty()) {
            if (AppUtils.isValidActivityContext(binding.banderole.context)) {
                // Removes every "deprecated/" segment from the URL before loading.
                val banderoleUrl = model.banderoleUrl?.replace("deprecated/", "")
                Timber.d("${describe()} -> show banderole: $banderoleUrl")
                if (banderoleUrl != null) {
                    Glide.with(binding.banderole.context)
                        .load(banderoleUrl)
                        .apply(
                            RequestOptions()
                                .override(
                                    params.width,
                                    params.height
                                ).centerInside()
                        )
                        .listener(object : RequestListener<Drawable> {
                            // A failed load hides the banderole. Returning false leaves Glide's
                            // own failure handling on the target in place.
                            override fun onLoadFailed(
                                e: GlideException?,
                                model: Any?,
                                target: Target<Drawable>,
                                isFirstResource: Boolean
                            ): Boolean {
                                binding.banderole.visibility = View.GONE
                                return false
                            }

                            // The banderole becomes visible only once an image has actually
                            // arrived.
                            override fun onResourceReady(
                                resource: Drawable,
                                model: Any,
                                target: Target<Drawable>?,
                                dataSource: DataSource,
                                isFirstResource: Boolean
                            ): Boolean {
                                binding.banderole.visibility = View.VISIBLE
                                return false
                            }
                        })
                        .into(binding.banderole)
                }
            }
        } else {
            // Without a banderole URL, the overlay is hidden so a recycled cell does not keep the
            // previous issue's banderole.
            binding.banderole.visibility = View.GONE
        }

        // Apply issue title and date
        val issueDate = model.issueDate
        if (isTitleVisible) {
            binding.dateText.text = model.issueName
        } else {
            binding.dateText.text = dateUtil.formatMpsDate(issueDate)
        }

        // Apply issue name
        if (isReadable) {
            binding.nameText.text = model.issueName
            binding.nameText.visibility = View.VISIBLE
        } else {
            binding.nameText.visibility = View.GONE
        }

        // Dashboard widgets always hide the name line, whatever isReadable says. They take date
        // and status colours from the widget config when these are set.
        if (issueItemConfig.type == WidgetType.WIDGET_LATESTISSUES_PAGER ||
            issueItemConfig.type == WidgetType.WIDGET_LATESTISSUES_LIST
        ) {
            binding.nameText.visibility = View.GONE

            var statusIconColor = ContextCompat.getColor(itemView.context, R.color.issue_statusicon_dashboard)

            var dateColor = ContextCompat.getColor(itemView.context, R.color.issue_date_dashboard)

            // A configured colour of 0 counts as unset and leaves the dashboard resource colour in
            // place.
            issueItemConfig.widget?.apply {
                issueDateColor.apply {
                    if (this != 0) dateColor = this
                }

                issueStatusIconColor.apply {
                    if (this != 0) statusIconColor = this
                }
            }

            binding.dateText.setTextColor(dateColor)
            binding.statusIcon.setColorFilter(statusIconColor)
        }

        // Update text color for multishelf.
        if (issueItemConfig.type == WidgetType.MULTISHELF) {
            // The colour choice depends only on the size mode, so the highlighted palette applies
            // to every cell of a FIXED_HEIGHT_HERO shelf, not just the hero.
            if (issueItemConfig.sizeMode == ItemSizeMode.FIXED_HEIGHT_HERO) {
                binding.dateText.setTextColor(ContextCompat.getColor(itemView.context, R.color.issue_date_multishelf_highlighted))
                binding.nameText.setTextColor(ContextCompat.getColor(itemView.context, R.color.issue_name_multishelf_highlighted))
                binding.statusIcon.setColorFilter(ContextCompat.getColor(itemView.context, R.color.issue_statusicon_multishelf_highlighted))
            } else {
                binding.dateText.setTextColor(ContextCompat.getColor(itemView.context, R.color.issue_date_multishelf))
                binding.nameText.setTextColor(ContextCompat.getColor(itemView.context, R.color.issue_name_multishelf))
                binding.statusIcon.setColorFilter(ContextCompat.getColor(itemView.context, R.color.issue_statusicon_multishelf))
            }
        }

        // mutation issuesubscriptions
        if (issueItemConfig.type == WidgetType.SUBMUTATION_DIALOG) {
            // This block runs after the title block, so this dialog always shows the issue name on
            // the date line, cut off at the end with an ellipsis, whatever isTitleVisible says.
            binding.dateText.setTextColor(ContextCompat.getColor(itemView.context, R.color.submutations_date))
            binding.statusIcon.setColorFilter(ContextCompat.getColor(itemView.context, R.color.submutations_statusicon))
            binding.nameText.visibility = View.GONE
            binding.dateText.text = model.issueName
            binding.dateText.ellipsize = TextUtils.TruncateAt.END
        }

        // Hide issue name
        if (issueItemConfig.type == WidgetType.ISSUE_BOTTOMSHEET) {
            binding.nameText.visibility = View.GONE
        }

        // shows a check box as overlay in the context of zalnolor
        if (issueItemConfig.type == WidgetType.ZALNOLOR) {
            // ZALNOLOR items must be created with a ZalnoLorFragment as listener; this unchecked
            // cast throws otherwise.
            val fragment = listener as ZalnoLorFragment
            // In selection mode, the overlay and check icon show the fragment's selection for this
            // position. Outside it, they are hidden and reset to unselected for the next time they
            // appear.
            if (fragment.isInSelectionMode()) {
                binding.selectionIcon.visibility = View.VISIBLE
                binding.selectionOverlay.visibility = View.VISIBLE

                this.bindSelection(position, fragment.isSelected(position))
            } else {
                binding.selectionIcon.visibility = View.GONE
                binding.selectionOverlay.visibility = View.GONE

                this.bindSelection(position, false)
            }
        }

        // Debug features
        if (APAWlApp.isDebugMode() || isDeviceTablet || isPreferenceEnabled) {
            // The debug overlay shows in debug builds or when either flag is set. Only then is
            // bindActiveIcon called.
            binding.debugInfoContainer.visibility = View.VISIBLE
            binding.issueIdText.text = "Id: ${model.issueId}"

            if (model.hasSubIssues) binding.subIssuesIcon.visibility = View.VISIBLE
            else binding.subIssuesIcon.visibility = View.GONE

            // Show issue hidden status
            this.bindActiveIcon(model)
        } else {
            binding.debugInfoContainer.visibility = View.GONE
        }

        // Accessibility
        binding.thumbnail.contentDescription = "${model.issueName} ${dateUtil.formatMpsDate(issueDate)}"

        // Setup handlers
        binding.issueContainer.setOnClickListener { view ->
            this.onItemClick(
                position,
                model,
                view
            )
        }

        // Each handler captures position and model from this bind call, so it reports those values
        // until the cell is bound again.
        binding.issueContainer.setOnLongClickListener { v: View ->
            this.onItemLongClick(
                position,
                model,
                v
            )
        }

        // Toggles the model's paused flag directly; see onPauseResumeClick.
        binding.pauseResumeButton.setOnClickListener { view ->
            this.onPauseResumeClick(
                model,
                view
            )
        }

        // A tap on the debug overlay asks for issue info, which onInfoClick filters by widget
        // type.
        binding.debugInfoContainer.setOnClickListener { view ->
            this.onInfoClick(
                model,
                view
            )
        }

        // Every bind starts with the spinner hidden and with progress, status icon and play icon
        // taken from the model.
        bindSpinner(position, false)
        bindProgress(model, false)
        updatePlayIcon(model)
    }

    /**
     * Binds the center spinner
     */
    fun bindSpinner(position: Int, show: Boolean) {
        Timber.d("${describe()} -> bindCenterSpinnerOnly position=$position, show=$show")
        // position is only logged.
        binding.centerSpinner.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Binds the progress for downloading
     */
    fun bindProgress(item: IssueResponse, animateProgress: Boolean) {
        // Only update the progress bar if issue is downloading
        if (item.downloadProgress >= 0f && item.downloadProgress < 100f) {
            // The download bar is visible only for progress from 0 up to, but not including, 100.
            binding.downloadContainer.visibility = View.VISIBLE

            var percent = item.downloadProgress

            // For example, 0 becomes 0.5, which rounds to 1 and sets the bar to 100. A progress of
            // 42.4 rounds to 42 and sets 4200.
            if (percent <= 0.0f) // show a minimal progress instead of none
                percent = 0.5f

            if (animateProgress) binding.downloadProgressBar.setAnimatedProgress(
                percent.roundToInt() * 100
            )
            else binding.downloadProgressBar.progress = percent.roundToInt() * 100

            // Hide spinner after receiving progress
            if (binding.centerSpinner.visibility == View.VISIBLE) binding.centerSpinner.visibility = View.GONE

            // The tag holds "pause" or "play" from the last updatePlayIcon call. The icon is set
            // again, which restarts its animation, only when there is no tag yet or the tag
            // disagrees with the paused flag. Repeated progress updates therefore do not replay
            // the animation.
            if (binding.playPauseImage.tag == null) this.updatePlayIcon(item)
            else if (!item.isDownloadPaused && binding.playPauseImage.tag == "pause") this.updatePlayIcon(item)
            else if (item.isDownloadPaused && binding.playPauseImage.tag == "play") this.updatePlayIcon(item)

        } else if (item.downloadProgress == -99.0f) { // -99 signals that the issue is not available

            // Resetting the model to -1 sends later binds of the same item to the hidden branch,
            // so the snackbar appears once for each -99 signal.
            item.downloadProgress = -1.0f; binding.downloadProgressBar.progress = 0; binding.downloadContainer.setVisibility(View.GONE)
            // The snackbar is shown only when the fragment implements IssueItemListener.
            val listener = listener as? IssueItemListener
            listener?.showSnackbar(R.string.error_issuenotavailable)

        } else {

            // Any other value, such as 100 or above or a negative value other than -99, hides and
            // resets the bar.
            binding.downloadProgressBar.progress = 0; binding.downloadContainer.visibility = View.GONE

        }

        when {
            // The status icon is chosen independently of progress. Readable takes precedence over
            // purchased.
            item.isReadable -> { // readable issue

                if (item.hasSubIssues && issueItemConfig.type == WidgetType.ZALNOLOR) binding.statusIcon.setImageDrawable(
                    this.downloadedBundleIcon
                )
                else binding.statusIcon.setImageDrawable(this.doneIcon)

            }

            item.isAlreadyPurchased -> binding.statusIcon.setImageDrawable(this.cloudDownloadIcon)
            else -> binding.statusIcon.setImageDrawable(this.fileDownloadIcon)
        }
    }

    /**
     * Called from bind only while the debug overlay is visible, and it may be called again to
     * refresh only the marker.
     */
    fun bindActiveIcon(item: IssueResponse) {
        // The active icon only appears when preferenceFlag is set and the item is not in ZALNOLOR
        // or SUBMUTATION_DIALOG.
        if (!isDeviceTablet || (issueItemConfig.type == WidgetType.ZALNOLOR || issueItemConfig.type == WidgetType.SUBMUTATION_DIALOG)
        ) {
            binding.activeIcon.visibility = View.GONE
        } else {
            Timber.d("${describe()} -> bindActiveIconOnly item=${item.issueId}, active=${item.isActive}")
            binding.activeIcon.visibility = View.VISIBLE

            if (item.isActive) binding.activeIcon.setImageDrawable(this.visibilityIcon)
            else binding.activeIcon.setImageDrawable(this.hiddenIcon)
        }
    }

    /**
     * Binds the state of an item depending on if its selected or not
     */
    fun bindSelection(position: Int, selected: Boolean) {
        Timber.d("${describe()} -> bindSelectionOnly position=$position, selected=$selected")

        // position is only logged. The icon shows whatever selection state the caller passes in.
        binding.selectionIcon.setImageDrawable(if (selected) this.checkCircleIcon else this.unselectedIcon)
    }

    /**
     * The tag is written before the drawable is picked so that bindProgress can later compare it
     * with the model. A paused item gets the pause-to-play animation and the tag "pause".
     */
    private fun updatePlayIcon(item: IssueResponse) {
        Timber.d("${describe()} -> changePlayIcon item=${item.issueId}")

        var drawable: AnimatedVectorDrawableCompat? = null
        if (item.isDownloadPaused) {
            binding.playPauseImage.tag = "pause"
            drawable = this.pauseToPlayIcon
        } else {
            binding.playPauseImage.tag = "play"
            drawable = this.playToPauseIcon
        }

        // Skipped when the animated drawable could not be created. The tag has already been
        // updated either way.
        drawable?.let {
            binding.playPauseImage.setImageDrawable(it)
            it.start()
        }
    }

    /**
     * Forwards only when the fragment implements IssueItemListener; otherwise the tap has no
     * effect.
     */
    private fun onItemClick(position: Int, model: IssueResponse, view: View) {
        (listener as? IssueItemListener)?.onIssueClicked(position, model)
    }

    private fun onItemLongClick(position: Int, model: IssueResponse, view: View): Boolean {
        (listener as? IssueItemListener)?.onIssueSelected(position, model)
        // Returning true marks the long press as handled, so no plain click follows it.
        return true
    }

    private fun onPauseResumeClick(model: IssueResponse, view: View) {
        // The flag is flipped before the icon update so that updatePlayIcon picks the animation
        // and tag for the new state.
        model.isDownloadPaused = !model.isDownloadPaused
        this.updatePlayIcon(model)

        Timber.d("${describe()} onPauseResumeClick issueId=${model.issueId}, isDownloadPaused=${model.isDownloadPaused}")
        // When paused, the download group for this issue id is paused; when resumed, removeGroup
        // is called with the same id.
        if (model.isDownloadPaused) issueDownloadManager.pauseGroup(model.issueId)
        else issueDownloadManager.removeGroup(model.issueId)
    }

    private fun onInfoClick(model: IssueResponse, view: View) {
        // Info requests are ignored for ZALNOLOR and SUBMUTATION_DIALOG items.
        if (issueItemConfig.type != WidgetType.ZALNOLOR && issueItemConfig.type != WidgetType.SUBMUTATION_DIALOG) {
            (listener as? IssueItemListener)?.onIssueInfoRequested(model)
        }
    }

    // Bitmap loader listener
    private class ThumbnailRequestListener : RequestListener<Drawable> {
        /**
         * Both callbacks return false, so Glide puts the result or failure on the target itself
         * and this listener leaves the load unchanged.
         */
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>,
            isFirstResource: Boolean
        ): Boolean {
            return false
        }

        override fun onResourceReady(
            resource: Drawable,
            model: Any,
            target: Target<Drawable>?,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            return false
        }
    }
}
