/*
 * Finds one DashboardWidgetConfig by its key, returning null if absent, or lists all of them.
 */
package app.dao

import androidx.room.Dao
import androidx.room.Query

import at.apa.pdfwlclient.data.model.api.DashboardWidgetConfig

@Dao
abstract class DashboardWidgetConfigDao : BaseDao<DashboardWidgetConfig>() {
    /**
     * key is backquoted because KEY is an SQL keyword. Without the quotes the query would not
     * parse.
     */
    @Query("SELECT * FROM DashboardWidgetConfig WHERE `key` = :searchKey")
    abstract fun getDashboardWidgetConfig(searchKey: String): DashboardWidgetConfig?

    @Query("SELECT * FROM DashboardWidgetConfig")
    abstract fun getAllDashboardWidgetConfigs(): List<DashboardWidgetConfig>
}
