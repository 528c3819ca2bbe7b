package app.di3;

import app.push.NotificationUtil;

/**
 * Supplies NotificationUtil from AppModule.provideAudioPlaybackState. It needs no other dependency
 * and keeps nothing between calls.
 */
public final class ThemeFactory implements d7.b_2 {
    private final AppModule module;

    public ThemeFactory(AppModule module) {

        this.module = module;
    }

    public static ThemeFactory create(AppModule module) {
        return new ThemeFactory(module);
    }

    public static NotificationUtil provide(AppModule module) {
        return (NotificationUtil) d7.d_2.d(module.provideAudioPlaybackState());
    }

    @Override
    public NotificationUtil get() {
        return provide(module);
    }
}
