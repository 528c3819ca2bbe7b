/*
 * Supplies the OAuth2TokenApiRetrofitHelper from AppModule.provideOAuth2TokenApiRetrofitHelper,
 * which takes no arguments; each get() calls the module again, and a null result throws a
 * NullPointerException.
 */
package app.di3;

import at.apa.pdfwlclient.data.remote.OAuth2TokenApiRetrofitHelper;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RemoteClientFactory implements Factory {
    private final AppModule module;

    public RemoteClientFactory(AppModule module) {

        this.module = module;
    }

    public static RemoteClientFactory create(AppModule module) {
        return new RemoteClientFactory(module);
    }

    /**
     * Its result type is what OAuth2TokenApiServiceFactory.get() casts its provider value to.
     */
    public static OAuth2TokenApiRetrofitHelper provide(AppModule module) {
        return (OAuth2TokenApiRetrofitHelper) Preconditions.checkNotNullFromProvides(module.provideOAuth2TokenApiRetrofitHelper());
    }

    @Override
    public OAuth2TokenApiRetrofitHelper get() {
        return provide(module);
    }
}
