package app.di2

import app.di3.AboManagerProvider
import app.di3.AppModule
import app.di3.AppModule2
import app.di3.RxBusModule
import dagger.Component
import javax.inject.Singleton

/**
 * The application's Dagger component (Dagger generates DaggerAppComponent2). It holds the
 * application-wide bindings; configPersistentComponent() opens an AppComponent, which builds the
 * activity, fragment and dialog-fragment injectors.
 */
@Singleton
@Component(modules = [AppModule::class, AppModule2::class, RxBusModule::class, AboManagerProvider::class])
abstract class AppComponent2 : ApplicationInjector {

    override fun configPersistentComponent(): AppComponent = getAppComponent()

    companion object {
        fun builder(): DaggerAppComponent2.Builder = DaggerAppComponent2.builder()
    }
}
