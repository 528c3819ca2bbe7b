/*
 * A card container that reads its widget configuration from XML attributes at construction and
 * hands it to each WidgetView child added to it. The init block builds a DashboardWidget from the
 * name and type attributes, then reads only the attributes that belong to that type, resolving URL
 * attributes through readUrl. Inflation adds children after the parent is constructed, so
 * onViewAdded can pass the filled widget to the matching WidgetView subclass through its
 * initWidget. An exception while reading is logged, and the typed array is recycled in every case.
 */
package at.apa.pdfwlclient.ui.main.dashboard.widgets

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.View
import androidx.cardview.widget.CardView
import at.apa.pdfwlclient.data.model.DashboardWidget
import at.apa.pdfwlclient.whitelabel.R
import timber.log.Timber

class WidgetWrapperView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : CardView(context, attrs, defStyleAttr) {

    /**
     * Assigned in init once the name and type are read; onViewAdded reads it for each added child.
     */
    private lateinit var widget: DashboardWidget

    init {
        // Both default style arguments are 0, so no default style supplies values here, only the
        // XML attributes and the theme.
        val attributes = context.theme.obtainStyledAttributes(attrs,
                R.styleable.WidgetView,
                0,
                0
        )
        try {
            // A missing name becomes an empty string. A missing type arrives as -1 and is passed
            // as is to WidgetType.fromInt.
            val name = attributes.getString(R.styleable.WidgetView_widget_name)?.trim() ?: ""
            val widgetType = attributes.getInt(R.styleable.WidgetView_widget_type, -1)
            val type = WidgetType.fromInt(widgetType)

            widget = DashboardWidget(name, type)
            // Resource ids default to 0 when the attribute is absent.
            widget.logoDrawable = attributes.getResourceId(R.styleable.WidgetView_widget_logo_drawable, 0)
            widget.backgroundDrawable = attributes.getResourceId(R.styleable.WidgetView_widget_background_drawable, 0)

            // Each branch reads only the attributes its type uses. Fields meant for other types
            // keep whatever DashboardWidget assigns them.
            when (type) {
                WidgetType.LATEST_ISSUES -> {
                    widget.key = attributes.getString(R.styleable.WidgetView_widget_key)?.trim().orEmpty()
                    // Colors are read as plain integers, with 0 as the default.
                    widget.issueDateColor = attributes.getInteger(R.styleable.WidgetView_widget_issue_date_color, 0)
                    widget.issueStatusIconColor = attributes.getInteger(R.styleable.WidgetView_widget_issue_statusicon_color, 0)
                }
                WidgetType.ACTION -> {
                    widget.url = readUrl(attributes)
                    widget.fullSizeImage = attributes.getBoolean(R.styleable.WidgetView_widget_fullsizeimage, false)
                    widget.backgroundUrl = attributes.getString(R.styleable.WidgetView_widget_background_url)?.trim() ?: ""
                    widget.paidContentType = attributes.getString(R.styleable.WidgetView_widget_paid_content_type).orEmpty()

                }
                WidgetType.WEBVIEW -> {
                    widget.url = readUrl(attributes)
                    widget.needsLocation = attributes.getBoolean(R.styleable.WidgetView_widget_needsLocation, false)
                    widget.paidContentType = attributes.getString(R.styleable.WidgetView_widget_paid_content_type).orEmpty()
                    widget.weekliWidget = attributes.getBoolean(R.styleable.WidgetView_widget_is_weekli, false)
                    // authHeaderType stays nullable, whereas the other strings fall back to an
                    // empty string.
                    widget.authHeaderType = attributes.getString(R.styleable.WidgetView_widget_authHeaderType)
                }
                WidgetType.PODCAST -> {
                    widget.url = readUrl(attributes)
                    widget.fullSizeImage = attributes.getBoolean(R.styleable.WidgetView_widget_fullsizeimage, false)
                    // Without the attribute, autoscrollEverySeconds is 0.
                    widget.autoscrollEverySeconds = attributes.getInteger(R.styleable.WidgetView_widget_autoscrollEverySeconds, 0)
                    widget.logoUrl = attributes.getString(R.styleable.WidgetView_widget_logo_url)?.trim().orEmpty()
                }
                WidgetType.RSSFEED -> {
                    widget.url = readUrl(attributes)
                    widget.fullSizeImage = attributes.getBoolean(R.styleable.WidgetView_widget_fullsizeimage, false)
                    widget.autoscrollEverySeconds = attributes.getInteger(R.styleable.WidgetView_widget_autoscrollEverySeconds, 0)
                    widget.logoUrl = attributes.getString(R.styleable.WidgetView_widget_logo_url)?.trim().orEmpty()
                    widget.authHeaderType = attributes.getString(R.styleable.WidgetView_widget_authHeaderType)
                }
                WidgetType.VIDEOCAST -> {
                    widget.url = readUrl(attributes)
                    widget.fullSizeImage = attributes.getBoolean(R.styleable.WidgetView_widget_fullsizeimage, false)
                    widget.autoscrollEverySeconds = attributes.getInteger(R.styleable.WidgetView_widget_autoscrollEverySeconds, 0)
                    widget.logoUrl = attributes.getString(R.styleable.WidgetView_widget_logo_url)?.trim().orEmpty()
                }
                WidgetType.OFFLINE_ACTION -> {
                    widget.fullSizeImage = attributes.getBoolean(R.styleable.WidgetView_widget_fullsizeimage, false)
                    widget.backgroundUrl = attributes.getString(R.styleable.WidgetView_widget_background_url)?.trim().orEmpty()
                    widget.url = readUrl(attributes)
                }
                WidgetType.TOP_ARTICLES -> {
                    // The interval defaults to 5 and is clamped into 5..15, so 2 becomes 5 and 30
                    // becomes 15.
                    widget.updateIntervalInMinutes = attributes.getInt(R.styleable.WidgetView_widget_update_interval_in_minutes, 5).coerceIn(5, 15)
                }
                else -> {}
            }

        } catch (exc:Exception) {
            Timber.d( "WidgetWrapperView (${widget.name}) -> Exception: ${exc.message}")
        }
        finally {
            // Runs whether or not reading failed, returning the TypedArray for reuse.
            attributes.recycle()
        }
    }

    /**
     * The url attribute must hold a string resource reference, not a literal, because
     * getString(resId) resolves the id. The resolved string is then passed through
     * AppConfig.withBackendUrl.
     */
    private fun readUrl(attributes: TypedArray): String {
        val resId = attributes.getResourceId(R.styleable.WidgetView_widget_url, 0)
        return app.config.AppConfig.withBackendUrl(context.getString(resId))
    }

    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        // Children that are not WidgetViews are added normally and get no configuration.
        if (child !is WidgetView) return

        // Each type expects one specific WidgetView subclass, and each cast throws
        // ClassCastException if the child is of another class.
        when (widget.type) {
            WidgetType.LATEST_ISSUES -> {
                // LATEST_ISSUES accepts either the list or the pager variant. Any other WidgetView
                // child is passed over without initialization.
                when (child) {
                    is WidgetViewLatestIssuesList -> {
                        child.initWidget(widget = widget)
                    }
                    is WidgetViewLatestIssuesPager -> {
                        child.initWidget(widget = widget)
                    }
                }
            }
            WidgetType.ACTION -> {
                val view = child as WidgetViewAction
                view.initWidget(widget = widget)
            }
            WidgetType.WEBVIEW -> {
                val view = child as WidgetViewWebView
                view.initWidget(widget = widget)
            }
            WidgetType.PODCAST -> {
                val view = child as WidgetViewPodcast
                view.initWidget(widget = widget)
            }
            WidgetType.VIDEOCAST -> {
                val view = child as WidgetViewVideoCast
                view.initWidget(widget = widget)
            }
            WidgetType.RSSFEED -> {
                val view = child as WidgetViewRssFeed
                view.initWidget(widget = widget)
            }
            WidgetType.OFFLINE_ACTION -> {
                val view = child as WidgetViewOfflineAction
                view.initWidget(widget = widget)
            }
            WidgetType.TOP_ARTICLES -> {
                val view = child as WidgetViewTopArticle
                view.initWidget(widget = widget)
            }
            else -> {}
        }
    }
}
