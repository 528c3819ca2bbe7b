package app.di3

import javax.inject.Scope

/**
 * One instance per fragment subcomponent (FragmentInjector).
 */
@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class FragmentScope
