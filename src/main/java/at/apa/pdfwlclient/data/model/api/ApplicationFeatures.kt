package at.apa.pdfwlclient.data.model.api

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * Represents what features of this app are available server sided (e.g. power search etc.).
 *
 * @property isPowerSearchEnabled True if power search is enabled server sided
 * @property isShareLinkEnabled True if share link is enabled server sided
 * @property isVoucherEnabled True if vouchers are enabled server sided
 * @property isNativeIAPEnabled True if native iap is enabled server sided
 * @property isJalsaNoViewEnabled True if native authview is enabled server sided
 */
@Entity
@Serializable
data class ApplicationFeatures(
    @PrimaryKey @Transient var parentId: Long? = 0,
    @ColumnInfo(name = "powerSearchEnabled")
    @SerialName("powerSearch")
    var isPowerSearchEnabled: Boolean? = null,
    @ColumnInfo(name = "shareLinkEnabled")
    @SerialName("shareLink")
    var isShareLinkEnabled: Boolean? = null,
    @ColumnInfo(name = "voucherEnabled")
    @SerialName("voucher")
    var isVoucherEnabled: Boolean? = null,
    @ColumnInfo(name = "nativeIAPEnabled")
    @SerialName("nativeIAP")
    var isNativeIAPEnabled: Boolean? = null,
    @ColumnInfo(name = "jalsaNoViewEnabled")
    @SerialName("nativeAuthview")
    var isJalsaNoViewEnabled: Boolean? = null,
)
