/*
 * Supplies an OAuth2TokenApiService by passing an OAuth2TokenApiRetrofitHelper, read from its
 * provider, to AppModule.provideOAuth2TokenApiService. Every get() fetches the helper and calls
 * the module again, so this factory keeps no service.
 */
package app.di3;

import at.apa.pdfwlclient.data.remote.OAuth2TokenApiRetrofitHelper;
import at.apa.pdfwlclient.data.remote.OAuth2TokenApiService;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class OAuth2TokenApiServiceFactory implements Factory {
    private final AppModule module;

    /**
     * Yields the OAuth2TokenApiRetrofitHelper; get() casts to that type, so a value of another
     * type fails with a ClassCastException.
     */
    private final Provider remoteClientProvider;

    public OAuth2TokenApiServiceFactory(AppModule module, Provider remoteClientProvider) {

        this.module = module;

        this.remoteClientProvider = remoteClientProvider;
    }

    public static OAuth2TokenApiServiceFactory create(AppModule module, Provider remoteClientProvider) {
        return new OAuth2TokenApiServiceFactory(module, remoteClientProvider);
    }

    /**
     * Throws a NullPointerException if the module returns null.
     */
    public static OAuth2TokenApiService provide(AppModule module, OAuth2TokenApiRetrofitHelper remoteClientProvider) {
        return (OAuth2TokenApiService) Preconditions.checkNotNullFromProvides(module.provideOAuth2TokenApiService(remoteClientProvider));
    }

    @Override
    public OAuth2TokenApiService get() {
        return provide(module, (OAuth2TokenApiRetrofitHelper) remoteClientProvider.get());
    }
}
