/*
 * Sends one device patch request through DataManager's API service when invoked; any value that
 * call returns is dropped.
 */
package app.datamanager

import at.apa.pdfwlclient.data.model.api.Device
import app.util.logVerbose
import timber.log.Timber

class PatchDeviceCoroutine(
    private val device: Device,
    private val dataManager: DataManager) {

    suspend operator fun invoke(){
        Timber.logVerbose("DataManager -> patchDevice ($device)")
        dataManager.apiService.patchDevice(device)
    }
}
