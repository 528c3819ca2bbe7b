package at.apa.pdfwlclient.data.model.api

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import app.util.LocalDateSerializer
import java.time.LocalDate
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * Server-side settings of the app. Stored as a single row; features, abo settings and update info
 * are stored in their own tables, the tracker settings in the preferences.
 */
@Serializable
@Entity
data class ApplicationSettings(
    @PrimaryKey @Transient var id: Long = 0,
    var serverVersion: String? = null,
    var emergencyStatusUrl: String? = null,
    var emergencyStatusUsername: String? = null,
    var emergencyStatusPassword: String? = null,
    var deviceLogUrl: String? = null,
    var deviceLogUsername: String? = null,
    var deviceLogPassword: String? = null,
    @Serializable(with = LocalDateSerializer::class)
    var powerSearchAvailableSince: LocalDate? = null,
    var availablePeriod: Int? = null,
    var publicationInterval: Int? = null
) {
    @Ignore
    var features: ApplicationFeatures? = null

    @Ignore
    var aboSettings: AboSettings? = null

    @Ignore
    var statisticsTrackerSettings: StatisticsTrackerSettings? = null

    @Ignore
    var updateInfo: ClientUpdateInfo? = null
}
