package app.config

import app.store.ConfigStore
import app.store.ConfigStoreFactory

/**
 * Reads the statistics tracker's configuration values from its store.
 */
class ConfigService(private val configStore: ConfigStore) {

    fun baseUrl(): String? = configStore.getValue(ConfigStoreFactory.KEY_BASE_URL)

    fun apiKey(): String? = configStore.getValue(ConfigStoreFactory.KEY_API_KEY)
}
