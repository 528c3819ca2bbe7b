package app.di

import app.config.ConfigRepository
import app.config.ConfigService
import app.configuration.AppConfiguration
import app.session.SessionStore
import app.statistics.StatisticsRepository
import app.store.ConfigStore
import app.store.ConfigStoreFactory
import at.apa.statistictracker.data.remote.StatsRemoteSource
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Build the core module with the session store.
 */
private fun coreModule(): Module {
    return module {
        single {
            // A single SessionStore is shared by everything that injects it.
            SessionStore()
        }
    }
}

/**
 * Build the data module responsible for stores and repositories.
 */
private fun dataModule(): Module {
    return module {
        single<ConfigStore> {
            // AppConfiguration comes from configModule; Koin resolves it when ConfigStore is first
            // requested.
            val config = get<AppConfiguration>()
            ConfigStoreFactory.create(config.storeConfig())
        }
        single {
            ConfigService(get())
        }
        single {
            ConfigRepository(get())
        }
    }
}

/**
 * Assemble the ordered list of application modules.
 */
fun getModules(configuration: AppConfiguration): List<Module> = listOf(
    configModule(configuration),
    dataModule(),
    featureModule(),
    coreModule()
)

/**
 * Build the module for statistics tracking.
 */
private fun featureModule(): Module {
    return module {
        single {
            StatisticsRepository(
                get(),
                get(),
                get(),
                get(StatsRemoteSource::class)
            )
        }

        single {
            StatsRemoteSource(get())
        }
    }
}

/**
 * Register the application configuration instance.
 */
private fun configModule(configuration: AppConfiguration): Module {
    return module {
        single { configuration }
    }
}
