/*
 * Declares a Dagger subcomponent whose three factory methods each take a module instance and
 * return the child injector built with that module.
 */
package app.di2

import app.di3.ActivityProvider
import app.di3.DialogFragmentProvider
import app.di3.FragmentModule
import dagger.Subcomponent

@Subcomponent
interface AppComponent {

    fun createActivityInjector(activityModule: ActivityProvider): ActivityInjector

    fun createFragmentInjector(fragmentModule: FragmentModule): FragmentInjector

    fun createDialogFragmentInjector(dialogFragmentModule: DialogFragmentProvider): DialogFragmentInjector
}
