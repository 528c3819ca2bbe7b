/*
 * Posts one DsgvoPermission through DataManager's API service when invoked as a suspend function;
 * any value the call returns is dropped.
 */
package app.datamanager

import at.apa.pdfwlclient.data.model.api.DsgvoPermission
import app.util.logVerbose
import timber.log.Timber

class PostDsgvoPermissionCoroutine(
    private val permission: DsgvoPermission,
    private val dataManager: DataManager){

    suspend operator fun invoke() {
        Timber.logVerbose("DataManager -> postDsgvoPermission ($permission)")
        dataManager.apiService.postDsgvoPermission(permission)
    }
}
