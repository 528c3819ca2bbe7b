package app.di3

import javax.inject.Qualifier

/**
 * Marks the Context of an activity or fragment component: the Activity, not the application
 * Context the application component binds.
 */
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class ActivityContext
