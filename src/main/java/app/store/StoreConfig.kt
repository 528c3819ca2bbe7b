package app.store

import android.database.sqlite.SQLiteOpenHelper
import database.DbCredentials

/**
 * What the statistics tracker's store is opened with.
 */
data class StoreConfig(
    val driver: SQLiteOpenHelper,
    val credentials: DbCredentials,
    val poolSize: Int,
    val idleTimeout: Int,
    val walEnabled: Boolean,
    val cacheSize: Int
)
