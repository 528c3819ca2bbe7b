package app.di3

import javax.inject.Scope

/**
 * One instance per activity subcomponent (ActivityInjector).
 */
@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class PerActivity
