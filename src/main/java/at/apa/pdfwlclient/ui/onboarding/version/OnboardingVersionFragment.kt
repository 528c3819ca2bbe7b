/*
 * Shows the changes of the first version entry in a changelog as a list during onboarding. Once
 * the view exists, the injected presenter is attached and asked to load the changelog. It reports
 * back through onChangelogFetched or onChangelogFetchingFailed. On success the RecyclerView gets a
 * linear layout, a ChangeItemDecoration and a ChangeAdapter, which binds a header, a text and an
 * icon for each change. Icons are looked up by resource entry name in a map built from two
 * typed-array resources, and branding entries replace standard entries that have the same name.
 */
package at.apa.pdfwlclient.ui.onboarding.version

import android.content.res.TypedArray
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.FragmentOnboardingVersionBinding
import at.apa.pdfwlclient.data.model.version.Change
import at.apa.pdfwlclient.data.model.version.ChangeLog
import at.apa.pdfwlclient.exceptions.ResourceNotFoundException
import at.apa.pdfwlclient.ui.BaseFragment
import at.apa.pdfwlclient.whitelabel.R
import onboardingversion.OnboardingVersionPresenter
import onboardingversion.OnboardingVersionView
import java.util.HashMap
import java.util.Locale
import javax.inject.Inject
import timber.log.Timber

class OnboardingVersionFragment : BaseFragment(), OnboardingVersionView {

    /**
     * Filled by component.inject in onCreate, so it cannot be used before that call.
     */
    @Inject
    lateinit var onboardingVersionPresenter: OnboardingVersionPresenter
    private var _binding: FragmentOnboardingVersionBinding? = null
    /**
     * Throws if used before onCreateView or after onDestroyView, because the backing field is null
     * outside that window.
     */
    private val binding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        component.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentOnboardingVersionBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        onboardingVersionPresenter.detachView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Attaching comes before loadChangelog so the presenter has a view to deliver the result
        // or failure to.
        onboardingVersionPresenter.attachView(this)
        onboardingVersionPresenter.loadChangelog()
    }

    override fun onChangelogFetched(changelog: ChangeLog) {
        Timber.d("Onboarding -> onChangelogFetched(changelog=$changelog)")
        // Only the first version entry is shown; an empty changeLogVersionList makes this index
        // throw.
        val changeList = (changelog.changeLogVersionList[0]).changeList
        showChanges(changeList)
    }

    override fun onChangelogFetchingFailed() {
        Timber.d("Onboarding -> onChangelogFetchingFailed()")
        // INVISIBLE rather than GONE, so the list still takes up its space in the layout.
        binding.versionRecyclerView.visibility = View.INVISIBLE
    }

    private fun showChanges(changeList: List<Change>) {
        // Tells the RecyclerView that changes in its adapter content do not change its own size,
        // so it can skip relayout of itself.
        binding.versionRecyclerView.setHasFixedSize(true)

        val layoutManager = LinearLayoutManager(activity)
        binding.versionRecyclerView.layoutManager = layoutManager

        val changeItemDecoration = ChangeItemDecoration()
        binding.versionRecyclerView.addItemDecoration(changeItemDecoration)

        val changeAdapter = ChangeAdapter(changeList)
        binding.versionRecyclerView.adapter = changeAdapter
    }

    // Scrolls one pixel down and back up to make the list redraw
    fun nudgeRecyclerView() {
        binding.versionRecyclerView.scrollBy(0, 1)
        binding.versionRecyclerView.scrollBy(0, -1)
    }

    /**
     * Builds a name-to-drawable-id map and lets branding override standard: if standard holds
     * entries named a and b and branding holds b, the result maps a to the standard id and b to
     * the branding id.
     */
    private fun loadIconMap(): HashMap<String, Int> {
        val standardIcons = resources.obtainTypedArray(R.array.changelog_icons)
        val brandingIcons = resources.obtainTypedArray(R.array.changelog_icons_branding)

        val standardMap = buildIconMap(standardIcons)
        // Each TypedArray is recycled right after it is read and is not touched afterwards.
        standardIcons.recycle()
        val brandingMap = buildIconMap(brandingIcons)
        brandingIcons.recycle()

        standardMap.putAll(brandingMap)

        return standardMap
    }

    /**
     * Maps each entry's resource entry name to its id; if a name appears twice in one array, the
     * later index wins.
     */
    private fun buildIconMap(array: TypedArray): HashMap<String, Int> {
        val map = HashMap<String, Int>()
        for (x in 0 until array.length()) {
            // Uses 0 as the default when an entry is not a resource reference; looking up the
            // entry name of 0 then fails with the Android not-found exception.
            val resourceId = array.getResourceId(x, 0)
            val name = array.resources.getResourceEntryName(resourceId)
            map[name] = resourceId
        }
        return map
    }

    /**
     * Inner class so it can call the fragment's loadIconMap and reach its resources.
     */
    inner class ChangeAdapter(private val mChangeList: List<Change>) : RecyclerView.Adapter<ChangeAdapter.ChangeViewHolder>() {

        /**
         * Built once, when the adapter is constructed, and reused for every bind.
         */
        private val iconMap: HashMap<String, Int> = loadIconMap()

        override fun onBindViewHolder(holder: ChangeViewHolder, position: Int) {
            val change = mChangeList[position]
            var header = change.header
            var text = change.text

            // English strings are used only when the device's default language is "en" and the
            // English field is non-empty; for example, a null or empty headerEnglish keeps the
            // default header.
            if (Locale.getDefault().language == "en") {
                if (!change.headerEnglish.isNullOrEmpty()) {
                    header = change.headerEnglish
                }

                if (!change.textEnglish.isNullOrEmpty()) {
                    text = change.textEnglish
                }
            }

            holder.headerView.text = header
            holder.textView.text = text
            try {
                // An image name that is not in the map falls back to the generic new-item icon,
                // and the catch below uses the same icon.
                val resId = iconMap.getOrElse(change.image) { R.drawable.ic_fiber_new_black_24dp }
                holder.iconView.setImageResource(resId)
            } catch (e: ResourceNotFoundException) {
                Timber.w("Onboarding -> ResourceNotFoundException: ${e.message}")
                holder.iconView.setImageResource(R.drawable.ic_fiber_new_black_24dp)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChangeViewHolder {
            // attachToRoot is false because the RecyclerView attaches item views itself.
            val inflatedView = LayoutInflater.from(parent.context).inflate(R.layout.item_onboarding_version, parent, false)
            return ChangeViewHolder(inflatedView)
        }

        override fun getItemCount() = mChangeList.size

        /**
         * Looks up the three views once per holder, so binding does not search the view tree
         * again.
         */
        inner class ChangeViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            val headerView: TextView = v.findViewById(R.id.tv_onboardingversion_header)
            val textView: TextView = v.findViewById(R.id.tv_onboardingversion_text)
            val iconView: ImageView = v.findViewById(R.id.iv_onboardingversion_icon)
        }
    }

    companion object {
        fun newInstance(): OnboardingVersionFragment {
            return OnboardingVersionFragment()
        }
    }
}
