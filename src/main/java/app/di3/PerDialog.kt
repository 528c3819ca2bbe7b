package app.di3

import javax.inject.Scope

/**
 * One instance per dialog-fragment subcomponent (DialogFragmentInjector).
 */
@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class PerDialog
