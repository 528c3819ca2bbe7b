package at.apa.pdfwlclient.data.model.api

import kotlinx.serialization.Serializable

/**
 * [categoryId] is the id of the multishelf row config; [dateTo] (yyyy-MM-dd) limits the issues to
 * that date and older.
 */
@Serializable
data class ShelfIssuesRequestCriteria(
    val categoryId: Int,
    val dateTo: String? = null
)
