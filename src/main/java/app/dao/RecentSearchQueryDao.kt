/*
 * Adds no queries of its own; RecentSearchQuery rows use only BaseDao's writes and upserts.
 */
package app.dao

import androidx.room.Dao

import at.apa.pdfwlclient.data.model.RecentSearchQuery

@Dao
abstract class RecentSearchQueryDao : BaseDao<RecentSearchQuery>()
