/*
 * Lists injection entry points for the application object, background workers, a Firebase
 * messaging service and a sharing receiver, plus two accessors that return AppComponent.
 * AppComponent in turn creates the activity, fragment and dialog injectors. Each injected type
 * except the application has both a named method and an inject overload.
 */
package app.di2

import at.apa.pdfwlclient.APAWlApp
import at.apa.pdfwlclient.data.workmanager.BackgroundPushWorker
import at.apa.pdfwlclient.data.workmanager.DeleteIssuesWorker
import at.apa.pdfwlclient.data.workmanager.PostDsgvoPermissionWorker
import at.apa.pdfwlclient.data.workmanager.StartAutomaticDeletionWorker
import at.apa.pdfwlclient.data.workmanager.StatsEventWorker
import at.apa.pdfwlclient.gcm.MyFirebaseMessagingService
import at.apa.pdfwlclient.ui.articlereader.helper.SharingReceiver

interface ApplicationInjector {
    fun injectAPAWlApp(baseApplication: APAWlApp)

    /**
     * Overloads resolve on the static argument type, so a worker held only through a supertype
     * variable matches none of them and does not compile.
     */
    fun injectDeleteIssuesWorker(deleteIssuesWorker: DeleteIssuesWorker)
    fun inject(deleteIssuesWorker: DeleteIssuesWorker)

    fun injectPostDsgvoPermissionWorker(postDsgvoPermissionWorker: PostDsgvoPermissionWorker)
    fun inject(postDsgvoPermissionWorker: PostDsgvoPermissionWorker)

    fun injectBackgroundPushWorker(backgroundPushWorker: BackgroundPushWorker)
    fun inject(backgroundPushWorker: BackgroundPushWorker)

    fun injectMyFirebaseMessagingService(myFirebaseMessagingService: MyFirebaseMessagingService)
    fun inject(myFirebaseMessagingService: MyFirebaseMessagingService)

    fun injectStatsEventWorker(statsEventWorker: StatsEventWorker)
    fun inject(statsEventWorker: StatsEventWorker)

    fun injectStartAutomaticDeletionWorker(startAutomaticDeletionWorker: StartAutomaticDeletionWorker)
    fun inject(startAutomaticDeletionWorker: StartAutomaticDeletionWorker)

    fun injectSharingReceiver(sharingReceiver: SharingReceiver)
    fun inject(sharingReceiver: SharingReceiver)

    /**
     * This is the route to AppComponent, whose factory methods need an ActivityProvider,
     * FragmentModule or DialogFragmentProvider instance to produce the matching child injector.
     */
    fun getAppComponent(): AppComponent
    fun configPersistentComponent(): AppComponent
}
