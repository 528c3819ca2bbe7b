/*
 * Opens the store's helper with the configured logging, idle-timeout and cache settings. On every
 * call it then writes the backend URL and API key into the config table through putValue.
 */
package app.store

import android.os.Build

/**
 * Opens the statistics tracker's store with its database settings and keeps the backend's
 * credentials in it.
 */
object ConfigStoreFactory {

    const val KEY_BASE_URL = "baseUrl"
    const val KEY_API_KEY = "apiKey"

    fun create(storeConfig: StoreConfig): ConfigStore {
        val driver = storeConfig.driver
        driver.setWriteAheadLoggingEnabled(storeConfig.walEnabled)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1 && storeConfig.idleTimeout > 0) {
            // idleTimeout is given in seconds, so 30 becomes 30000 ms. The call needs API 27,
            // hence the version check.
            driver.setIdleConnectionTimeout(storeConfig.idleTimeout * 1000L)
        }
        if (storeConfig.cacheSize > 0) {
            driver.writableDatabase.setMaxSqlCacheSize(storeConfig.cacheSize)
        }

        return ConfigStore(driver).apply {
            putValue(KEY_BASE_URL, storeConfig.credentials.baseUrl)
            putValue(KEY_API_KEY, storeConfig.credentials.apiKey)
        }
    }
}
