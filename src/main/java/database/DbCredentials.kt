package database

/**
 * Where the statistics tracker sends its events: the backend's base URL and the API key.
 */
data class DbCredentials(
    val baseUrl: String,
    val apiKey: String
)
