package app.util

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import at.apa.pdfwlclient.whitelabel.R

/**
 * States of the NoConnectionState, describing what to show when there is no connection
 * @property iconRes :Drawable ID - Icon next to the header text, optional (default: ic_cloud_off_white_48px)
 * @property iconColorRes:Color ID - Icon tint, optional (default: no_connection_icon_tint)
 * @property headerTextRes:String ID - Header text, optional (default: noconnection_offline_title)
 * @property headerTextColorRes:Color ID - Header text color, optional (default no_connection_header_tint)
 * @property textRes:String ID - Body text, required
 * @property textColorRes:Color ID - Body text color, optional (default: no_connection_text_tint)
 */
sealed class NoConnectionState(
    @DrawableRes val iconRes: Int = R.drawable.ic_cloud_off_white_48px,
    @ColorRes val iconColorRes: Int = R.color.no_connection_icon_tint,
    @StringRes val headerTextRes: Int = R.string.noconnection_offline_title,
    @ColorRes val headerTextColorRes: Int = R.color.no_connection_header_tint,
    @StringRes val textRes: Int,
    @ColorRes val textColorRes: Int = R.color.no_connection_text_tint
) {
    /**
     * The onboarding states recolor the icon, header and body text with onboarding_text, but keep
     * the default icon and header string.
     */
    object OnboardingLoginOfflineState : NoConnectionState(
        iconColorRes = R.color.onboarding_text,
        headerTextColorRes = R.color.onboarding_text,
        textRes = R.string.noconnection_onboarding_login_offline,
        textColorRes = R.color.onboarding_text
    )

    object OnboardingRegionOfflineState : NoConnectionState(
        iconColorRes = R.color.onboarding_text,
        headerTextColorRes = R.color.onboarding_text,
        textRes = R.string.noconnection_onboarding_region_offline,
        textColorRes = R.color.onboarding_text
    )

    object OnboardingAboCodeOfflineState : NoConnectionState(
        iconColorRes = R.color.onboarding_text,
        headerTextColorRes = R.color.onboarding_text,
        textRes = R.string.noconnection_onboarding_abocode_offline,
        textColorRes = R.color.onboarding_text
    )

    /**
     * Only the body text differs here. The icon, header text and all colors come from the
     * constructor defaults, and textRes must always be given because it has no default.
     */
    object RegionOfflineState : NoConnectionState(textRes = R.string.noconnection_region_offline)

    object LiveContentOfflineState : NoConnectionState(textRes = R.string.noconnection_livecontent_offline)

    object FenlatroOfflineState : NoConnectionState(textRes = R.string.noconnection_fenlatro_offline)

    object MultishelfOfflineState : NoConnectionState(textRes = R.string.noconnection_multishelf_offline)

    object AboCodeOfflineState : NoConnectionState(textRes = R.string.noconnection_abocode_offline)

    object NewsTickerOfflineState : NoConnectionState(textRes = R.string.noconnection_newsticker_offline)
}
