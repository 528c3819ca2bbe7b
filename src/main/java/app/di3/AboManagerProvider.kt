/*
 * Dagger module that supplies an AuthDialogWebViewClient built from seven injected dependencies,
 * including an application-level Context and the subscription settings DAO.
 */
package app.di3

import android.content.Context
import app.callback.AuthDialogWebViewClient
import app.config.LoginHelper
import app.dao.AboSettingsDao
import app.datamanager.DataManager
import app.stats.StatsManager
import app.util.DateUtil
import app.util.UrlHelper
import dagger.Module
import dagger.Provides

@Module
class AboManagerProvider {

    /**
     * The method has no scope annotation, so Dagger calls it again for every request and each
     * injection point gets its own new client.
     */
    @Provides
    fun provideAboManager(context: Context, dataManager: DataManager, loginHelper: LoginHelper, statsManager: StatsManager, dateUtil: DateUtil, urlHelper: UrlHelper, aboSettingsDao: AboSettingsDao) : AuthDialogWebViewClient {
        return AuthDialogWebViewClient(context, dataManager, loginHelper, statsManager, dateUtil, urlHelper, aboSettingsDao)
    }
}
