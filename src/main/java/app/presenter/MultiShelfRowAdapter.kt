/*
 * Shows one row per MultishelfRowConfig, each holding a horizontal RecyclerView of issues that is
 * driven by an IssueItemAdapter from the WidgetFactory. The row list is set without a notify, and
 * issues arrive later through updateRowIssues, which changes the stored config and rebinds that
 * row. Every bind creates a fresh issue adapter. The previous adapter is unregistered and swapped
 * in a shared list, which recycling also updates, so stopAllIssueItemAdapters reaches the adapters
 * of bound holders. Snap positions are kept on the configs and restored on bind. When the first
 * row is highlighted, row 0 gets a taller carousel and highlighted colors.
 */
package app.presenter

import android.annotation.SuppressLint
import android.graphics.Rect
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.config.AppConfig
import app.issues.adapter.IssueItemAdapter
import app.issues.adapter.WidgetType
import app.ui.binding.ItemMultishelfRowBinding
import app.util.ViewUtils
import app.widgets.WidgetFactory
import at.apa.pdfwlclient.data.model.api.MultishelfRowConfig
import at.apa.pdfwlclient.data.model.api.ShelfIssuesResponse
import at.apa.pdfwlclient.whitelabel.R
import timber.log.Timber
import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper

class MultiShelfRowAdapter(
    private val assetsHelper: AppConfig,
    private val viewUtil: ViewUtils
) :
    RecyclerView.Adapter<MultiShelfRowAdapter.MultiShelfRowViewHolder>() {
    /**
     * The configs are kept by reference; updateRowIssues and the snap callback write into these
     * same objects.
     */
    private var multiShelfRowConfigs: List<MultishelfRowConfig> = arrayListOf()
    var onRowClickListener: ((category: MultishelfRowConfig) -> Unit)? = null

    /**
     * The JVM name keeps this function from clashing with the setter generated for the public
     * onRowClickListener property, which has the same signature.
     */
    @JvmName("setOnRowClickListenerCall")
    fun setOnRowClickListener(listener: (category: MultishelfRowConfig) -> Unit) {
        onRowClickListener = listener
    }
    /**
     * Must be assigned before the first bind, since every bind calls createIssueItemAdapter.
     */
    lateinit var issueItemAdapterFactory: WidgetFactory
    /**
     * Holds the issue adapters of bound holders: one is added on bind and removed on recycle or rebind, so
     * stopAllIssueItemAdapters can unregister them.
     */
    private val issueItemAdapters: MutableList<IssueItemAdapter> = ArrayList()

    override fun getItemCount() = multiShelfRowConfigs.size

    override fun onBindViewHolder(holder: MultiShelfRowViewHolder, position: Int) {
        holder.bindRow(multiShelfRowConfigs[position], position)
        Timber.d("MultiShelfRowAdapter onBindViewHolder pos=${position}, title=${multiShelfRowConfigs[position].title}, holder.issueItemAdapter=${holder.issueItemAdapter}")
        // bindRow has already removed this holder's previous adapter, so the list gains only the
        // newly created one.
        issueItemAdapters.add(holder.issueItemAdapter)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MultiShelfRowViewHolder =
        MultiShelfRowViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_multishelf_row, parent, false))

    /**
     * position must be a valid index in the current configs; the notify rebinds the row, which
     * creates a new issue adapter for the new issues.
     */
    fun updateRowIssues(shelfIssuesResponse: ShelfIssuesResponse, position: Int) {
        multiShelfRowConfigs[position].shelfIssuesResponse = shelfIssuesResponse
        notifyItemChanged(position)
    }

    /**
     * The list is not cleared here; entries leave it only on rebind or recycle.
     */
    fun stopAllIssueItemAdapters() {
        issueItemAdapters.forEach { a -> a.unregisterSubscriptions() }
    }

    override fun onViewRecycled(holder: MultiShelfRowViewHolder) {
        super.onViewRecycled(holder)
        Timber.d("MultiShelfRowAdapter onViewRecycled holder.issueItemAdapter=${holder.issueItemAdapter}")
        issueItemAdapters.remove(holder.issueItemAdapter)
    }

    /**
     * Nothing is notified here, so the caller must refresh the RecyclerView itself.
     */
    fun setMultiShelfRowConfigs(multiShelfRowConfigs: List<MultishelfRowConfig>) {
        this.multiShelfRowConfigs = multiShelfRowConfigs
    }

    /**
     * Returns true when there are no rows, false when the first row's response or list is null,
     * and otherwise whether that list is empty. Rows set up by the presenter's empty response
     * count as empty until their issues load.
     */
    fun isFirstRowEmpty(): Boolean {
        if ((multiShelfRowConfigs.isNotEmpty())) {
            return multiShelfRowConfigs[0].shelfIssuesResponse?.issueResponse?.isEmpty() ?: return false
        }
        return true
    }

    inner class MultiShelfRowViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        private val binding = ItemMultishelfRowBinding.bind(v)
        private var rowConfig: MultishelfRowConfig? = null
        lateinit var issueItemAdapter: IssueItemAdapter
        /**
         * Each holder keeps one layout manager across binds, so the snapped position is restored
         * on the same instance that the carousel uses.
         */
        private val layoutManager = LinearLayoutManager(
            binding.recyclerView.context,
            LinearLayoutManager.HORIZONTAL,
            false
        )
        init {
            // The config is read at click time, so the listener gets the row currently bound to
            // this holder.
            binding.seeAll.setOnClickListener { rowConfig?.let { onRowClickListener?.invoke(it) } }
            binding.recyclerView.layoutManager = layoutManager
            binding.recyclerView.setHasFixedSize(true)
            GravitySnapHelper(Gravity.START, false) {
                // Remember the snapped position so it can be restored when the row is bound again
                rowConfig?.snappedToPosition = it
            }.attachToRecyclerView(binding.recyclerView)
        }

        /**
         * Each holder has its own decoration, which reads the enclosing holder's
         * bindingAdapterPosition, so the extra top offset applies only while the holder shows row
         * 0.
         */
        private val itemDecoration = object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                val itemPosition = parent.getChildAdapterPosition(view)
                val pSize = state.itemCount

                val sideMarginStart = view.resources.getDimension(R.dimen.issues_multishelf_carousel_start_margin).toInt()
                val sideMarginEnd = view.resources.getDimension(R.dimen.issues_multishelf_carousel_end_margin).toInt()
                val offSet = view.resources.getDimension(R.dimen.issues_multishelf_item_separator_space).toInt()
                var top = 0

                // In the highlighted first row, push the regular items down by the extra height of the hero issue
                if (assetsHelper.isMultishelfHighlightFirstRow && bindingAdapterPosition == 0) {
                    // Example with made-up values: a fixed height of 300, a divisor of 2 and a
                    // hero factor of 1.5 give 150 and 225, so the other items move down by 75.
                    val fixedIssueHeight = view.resources.getDimension(R.dimen.multishelf_recyclerview_fixed_height).div(
                        ResourcesCompat.getFloat(parent.resources, R.dimen.multishelf_fixedissueheight_divisor)).toInt()
                    val heroHeight = (fixedIssueHeight * ResourcesCompat.getFloat(parent.resources, R.dimen.multishelf_heroissue_issue_factor)).toInt()
                    top = heroHeight - fixedIssueHeight
                }

                // The first item gets the start margin and never a top offset, so in the
                // highlighted row it stays at full height at the top. The last item gets the end
                // margin. A single item matches case 0 first and so gets no end margin.
                when (itemPosition) {
                    0 -> {
                        outRect.set(sideMarginStart, 0, offSet, 0)
                    }
                    pSize - 1 -> {
                        outRect.set(offSet, top, sideMarginEnd, 0)
                    }
                    else -> {
                        outRect.set(offSet, top, offSet, 0)
                    }
                }
            }
        }

        @SuppressLint("NotifyDataSetChanged")
        fun bindRow(rowConfig: MultishelfRowConfig, position: Int) {
            this.rowConfig = rowConfig

            // On rebind, the old adapter's subscriptions are dropped and it leaves the shared list
            // before it is replaced, so the list keeps at most one adapter per holder.
            if (::issueItemAdapter.isInitialized) {
                issueItemAdapter.unregisterSubscriptions()
                issueItemAdapters.remove(issueItemAdapter)
            }
            issueItemAdapter = createIssueItemAdapter(position)
            binding.title.text = rowConfig.title
            if (!rowConfig.showAllLabel.isNullOrEmpty()) {
                binding.seeAll.text = rowConfig.showAllLabel
            } else {
                binding.seeAll.text = binding.root.context.getString(R.string.shelf_seeall)
            }

            binding.recyclerView.adapter = issueItemAdapter
            // Removing the decoration before adding it stops repeated binds from stacking offsets.
            binding.recyclerView.removeItemDecoration(itemDecoration)
            binding.recyclerView.addItemDecoration(itemDecoration)

            // A row without a response shows an empty carousel.
            val issues = rowConfig.shelfIssuesResponse?.issueResponse ?: emptyList()
            issueItemAdapter.setIssues(issues)
            // Restore the last snapped position
            layoutManager.scrollToPositionWithOffset(rowConfig.snappedToPosition, 0)

            // Set default colors
            binding.title.setTextColor(ContextCompat.getColor(binding.title.context, R.color.issue_multishelf_category))
            // Holders are reused, so the defaults are set on every bind; otherwise a holder that
            // once showed highlighted row 0 would keep its highlighted colors.
            binding.seeAll.setTextColor(ContextCompat.getColor(binding.seeAll.context, R.color.issue_multishelf_seeall))
            binding.divider.setBackgroundColor(ContextCompat.getColor(binding.divider.context, R.color.multishelf_divider))

            // Give the recyclerview a fixed height when the first row is highlighted or issue names are shown
            if (assetsHelper.isMultishelfHighlightFirstRow || assetsHelper.isMultishelfFenlatroShowIssuename) {
                val layoutParam = binding.recyclerView.layoutParams
                binding.recyclerView.context.resources.let {
                    var fixedHeight = it.getDimension(R.dimen.multishelf_recyclerview_fixed_height)
                    if (assetsHelper.isMultishelfFenlatroShowIssuename) fixedHeight += it.getDimension(R.dimen.issue_name).toInt()
                    // add half of the date text height to the height
                    val finalHeight = fixedHeight + (it.getDimension(R.dimen.issue_date_text).div(2)).toInt()
                    if (assetsHelper.isMultishelfHighlightFirstRow) {
                        val params = binding.divider.layoutParams as ConstraintLayout.LayoutParams

                        if (position == 0) {
                            // The hero issue is scaled by multishelf_heroissue_issue_factor, so add its extra height
                            val fixedIssueHeight = finalHeight / ResourcesCompat.getFloat(it, R.dimen.multishelf_fixedissueheight_divisor)
                            // Example: 355 divided by 2 is 177.5; times a factor of 1.5 that gives
                            // 266.25, and adding the remaining 177.5 makes 443.75, so the height
                            // is 443.
                            layoutParam.height = (fixedIssueHeight * ResourcesCompat.getFloat(it, R.dimen.multishelf_heroissue_issue_factor) + (finalHeight - fixedIssueHeight)).toInt()
                            params.marginStart = 0

                            // colors highlighted
                            binding.title.setTextColor(
                                ContextCompat.getColor(
                                    binding.title.context,
                                    R.color.issue_multishelf_category_highlighted
                                )
                            )
                            binding.seeAll.setTextColor(
                                ContextCompat.getColor(
                                    binding.seeAll.context,
                                    R.color.issue_multishelf_seeall_highlighted
                                )
                            )
                            binding.divider.setBackgroundColor(
                                ContextCompat.getColor(
                                    binding.divider.context,
                                    R.color.multishelf_divider_highlighted
                                )
                            )
                        } else {
                            layoutParam.height = finalHeight.toInt()
                            // Rows other than row 0 get a 16 dp divider inset, while row 0 gets
                            // none; both are set on every bind because holders are reused.
                            params.marginStart = viewUtil.dpToPx(16f)
                        }
                    } else {
                        layoutParam.height = finalHeight.toInt()
                    }
                }
            }
        }
    }

    /**
     * Each call creates a new adapter, and the row's position is passed to the factory.
     */
    fun createIssueItemAdapter(rowPositionInMultiShelf: Int): IssueItemAdapter {
        return issueItemAdapterFactory.create(
            type = WidgetType.MULTISHELF,
            rowPositionInMultiShelf = rowPositionInMultiShelf
        )
    }
}
