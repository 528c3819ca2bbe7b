/*
 * The registered device, decoded from JSON with adminDevice, alwaysAuthorized and deviceLog mapped
 * onto the is-prefixed fields and both dates read through DateSerializer. The same object is the
 * Room row keyed by id.
 */
package at.apa.pdfwlclient.data.model.api

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import app.util.DateSerializer
import java.util.Date
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The registered device. Stored as a single row; sent with only the changed fields set to patch
 * it (null fields are not sent).
 */
@Serializable
@Entity
data class Device(
    @PrimaryKey var id: String,
    var aboId: String? = null,
    @SerialName("adminDevice")
    var isAdminDevice: Boolean? = null,
    @SerialName("alwaysAuthorized")
    var isAlwaysAuthorized: Boolean? = null,
    var clientVersion: String? = null,
    @SerialName("deviceLog")
    var isDeviceLog: Boolean? = null,
    var deviceType: String? = null,
    var locale: String? = null,
    var pushToken: String? = null,
    var region: String? = null,
    @Serializable(with = DateSerializer::class)
    var registrationTime: Date? = null,
    @Serializable(with = DateSerializer::class)
    var freedaysExpiredTime: Date? = null,
    var osVersion: String? = null,
    var deviceModel: String? = null,
    var aboLoggedIn: Boolean? = null
) {
    /**
     * A Java-style setter under its own JVM name, so it does not clash with the setRegion that
     * Kotlin generates for the region property.
     */
    @Ignore
    @JvmName("setRegionCall")
    fun setRegion(region: String?) {
        this.region = region
    }
}
