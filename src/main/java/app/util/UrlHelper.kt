package app.util

import android.content.Context
import app.callback2.MainNavigator
import at.apa.pdfwlclient.data.model.api.MultishelfRowConfig
import at.apa.pdfwlclient.data.model.api.Voucher
import java.lang.ref.WeakReference
import logging.Logger
import reactive.AppUrl
import reactive.AppUrlFactory

internal object OnboardingLoginUrlMapper : Function1<String, AppUrl> {
    override fun invoke(appendedUrl: String): AppUrl {
        // Both flags start with '&', so appendedUrl must already carry a query part. For example,
        // "a?x=1" becomes "a?x=1&loginOnly=1&onboarding=1".
        return AppUrlFactory.wrap("$appendedUrl&loginOnly=1&onboarding=1")
    }
}

internal object AuthUrlAfterOnboardingLogger : Function1<String?, Unit> {
    override fun invoke(authUrl: String?) {
        Logger.info("UrlHelper -> getAuthUrlToShowAfterOnboarding: $authUrl")
    }
}

internal object IssueBasedAuthUrlLogger : Function1<String, Unit> {
    override fun invoke(url: String) {
        Logger.info("UrlHelper -> getIssueBasedAuthUrl: $url")
    }
}

internal object SecondaryNavigationUrlLogger : Function1<String, Unit> {
    override fun invoke(url: String) {
        Logger.info("UrlHelper -> getSecondaryNavigationWebsiteUrl: $url")
    }
}

internal object AboUserWebsiteUrlLogger : Function1<String, Unit> {
    override fun invoke(url: String) {
        Logger.info("UrlHelper -> getAboUserWebsiteUrl: $url")
    }
}

internal object LoginOnlyAuthUrlLogger : Function1<String, Unit> {
    override fun invoke(url: String) {
        Logger.info("UrlHelper -> getLoginOnlyAuthUrl: $url")
    }
}

internal object PrivacyUrlLogger : Function1<String, Unit> {
    override fun invoke(url: String) {
        Logger.info("UrlHelper -> getPrivacyUrl: $url")
    }
}

internal object ImprintUrlLogger : Function1<String, Unit> {
    override fun invoke(url: String) {
        Logger.info("UrlHelper -> getImprintUrl: $url")
    }
}

internal object LiveContentUrlLogger : Function1<String, Unit> {
    override fun invoke(url: String) {
        // Unlike the other URL loggers, this one logs through a tagged logger.
        Logger.withTag(callerTag).info("UrlHelper -> getLiveContentUrl: $url")
    }
}

internal object DashboardWebWidgetUrlLogger : Function1<String, Unit> {
    override fun invoke(url: String) {
        Logger.info("UrlHelper -> getDashboardWebWidgetUrl: $url")
    }
}

internal object DashboardVideocastWidgetUrlLogger : Function1<String, Unit> {
    override fun invoke(url: String) {
        Logger.info("UrlHelper -> getDashboardVideocastWidgetUrl: $url")
    }
}

internal object DashboardRssWidgetUrlLogger : Function1<String, Unit> {
    override fun invoke(widgetRssUrl: String) {
        Logger.info("UrlHelper -> getDashboardRssWidgetUrl: $widgetRssUrl")
    }
}

internal object LoginOnlyUrlMapper : Function1<String, AppUrl> {
    override fun invoke(appendedUrl: String): AppUrl {
        return AppUrlFactory.wrap("$appendedUrl&loginOnly=1")
    }
}

internal class IssueUrlAppender(
    private val issueMutation: String,
    private val issueDate: String
) : Function1<String, AppUrl> {
    /**
     * An empty mutation or date leaves out that parameter, and values are appended as given. For
     * example, "a?x=1" with mutation "m" and an empty date gives "a?x=1&issueMutation=m".
     */
    override fun invoke(appendedUrl: String): AppUrl {
        val urlBuilder = StringBuilder(appendedUrl)
        if (issueMutation.isNotEmpty()) {
            urlBuilder.append("&issueMutation=")
            urlBuilder.append(issueMutation)
        }
        if (issueDate.isNotEmpty()) {
            urlBuilder.append("&issueDate=")
            urlBuilder.append(issueDate)
        }

        return AppUrlFactory.wrap(urlBuilder.toString())
    }
}

internal class VoucherUrlAppender(
    private val voucherCode: String?
) : Function1<String, AppUrl> {
    override fun invoke(appendedUrl: String): AppUrl {
        val urlBuilder = StringBuilder(appendedUrl)

        // A null or empty code drops only voucherCode. voucherOnly=1 is always appended, so the
        // result is never shorter than "&voucherOnly=1" past the input.
        if (!voucherCode.isNullOrEmpty()) {
            urlBuilder.append("&voucherCode=")
            urlBuilder.append(voucherCode)
        }
        urlBuilder.append("&voucherOnly=1")

        return AppUrlFactory.wrap(urlBuilder.toString())
    }
}

internal object VoucherAuthUrlLogger : Function1<String, Unit> {
    override fun invoke(url: String) {
        Logger.info("UrlHelper -> getVoucherAuthUrlWithCode (Voucher): $url")
    }
}

internal object ShelfErrorLogger : Function1<Throwable, Unit> {
    override fun invoke(error: Throwable) {
        Logger.error(error, "MPS.showShelf:// - Error: ${error.message}")
    }
}

internal class ShelfCategoryConsumer(
    private val activity: WeakReference<MainNavigator>?
) : Function1<MultishelfRowConfig?, Unit> {
    /**
     * This does nothing when the row, its categoryId, the reference or the navigator behind it is
     * null. The weak reference lets the navigator be collected while this consumer is still held.
     */
    override fun invoke(shelfRow: MultishelfRowConfig?) {
        shelfRow?.let {
            it.categoryId?.toInt()?.let { categoryID ->
                activity?.get()?.let { mainNavigator ->
                    mainNavigator.openFenlaTro(categoryID, it.title, false)
                }
            }
        }
    }
}

/**
 * Util class with the code for mapping/mutating urls
 */
class UrlHelper(private val dateUtil: DateUtil) {

    //region Voucher Code methods

    /** Display a successful message */
    private fun showVoucherSuccessMessage(activity: WeakReference<MainNavigator>?, voucher: Voucher, context: Context) {
        // The message is silently skipped when there is no reference or the navigator has been
        // collected.
        activity?.get()?.showSuccess(voucher.getVoucherSuccessMessage(context, dateUtil))
    }

    /** Display error message in case of problem consuming the voucher */
    private fun showVoucherConsumeError(activity: WeakReference<MainNavigator>?, errorMessage: String, error: Throwable) {
        activity?.get()?.showError(errorMessage)
        // The error is logged even when no navigator is left to show the message.
        Logger.error(error, "Error during consumeVoucher: ${error.message}")
    }

    //endregion
}
