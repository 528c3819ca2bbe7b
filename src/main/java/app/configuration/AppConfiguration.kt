package app.configuration

import android.database.sqlite.SQLiteOpenHelper
import app.store.StoreConfig
import database.DbCredentials

/**
 * The statistics tracker's configuration: its database and backend, whether it logs, and how
 * often (in seconds) the stored events are sent.
 */
data class AppConfiguration(
    val driver: SQLiteOpenHelper,
    val credentials: DbCredentials,
    val poolSize: Int,
    val idleTimeout: Int,
    val walEnabled: Boolean,
    val cacheSize: Int,
    val isEnabled: Boolean = true,
    private val dispatchIntervalSeconds: Long = 60,
    private val initialDelaySeconds: Long = 10
) {
    fun dispatchInterval(): Long = dispatchIntervalSeconds

    fun initialDelay(): Long = initialDelaySeconds

    fun storeConfig(): StoreConfig = StoreConfig(driver, credentials, poolSize, idleTimeout, walEnabled, cacheSize)
}
