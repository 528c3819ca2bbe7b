package app.config

/**
 * The statistics backend the tracker sends to: its base URL and API key.
 */
class ConfigRepository(private val configService: ConfigService) {

    val baseUrl: String?
        get() = configService.baseUrl()

    val apiKey: String?
        get() = configService.apiKey()
}
