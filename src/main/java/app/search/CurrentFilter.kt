/*
 * A serializable snapshot of a search filter: the earliest allowed date, the period label, the
 * date range, the chosen regions and an optional region shortcut.
 */
package app.search

import at.apa.pdfwlclient.data.model.api.Region
import java.io.Serializable
import java.time.LocalDate

data class CurrentFilter(
        val oldestPossibleDate: LocalDate,
        val searchPeriod: String,
        val dateFrom: LocalDate,
        val dateTo: LocalDate,
        val regions: MutableList<Region>,
        val selectedRegionShortCut: String?
) : Serializable
