/*
 * Supplies a NotificationUtil from AppModule.provideAudioPlaybackState, which takes no arguments;
 * the module is asked on every get(), and a null answer throws a NullPointerException.
 */
package app.di3;

import app.push.NotificationUtil;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ThemeFactory implements Factory {
    private final AppModule module;

    public ThemeFactory(AppModule module) {

        this.module = module;
    }

    public static ThemeFactory create(AppModule module) {
        return new ThemeFactory(module);
    }

    /**
     * Static form for callers that hold the module.
     */
    public static NotificationUtil provide(AppModule module) {
        return (NotificationUtil) Preconditions.checkNotNullFromProvides(module.provideAudioPlaybackState());
    }

    @Override
    public NotificationUtil get() {
        return provide(module);
    }
}
