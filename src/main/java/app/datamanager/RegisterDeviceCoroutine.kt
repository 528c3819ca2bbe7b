/*
 * Registers a device through DataManager's API service when invoked as a suspend function, and
 * returns the RegisterDeviceResponse for the given request.
 */
package app.datamanager

import at.apa.pdfwlclient.data.model.api.RegisterDeviceRequest
import at.apa.pdfwlclient.data.model.api.RegisterDeviceResponse
import timber.log.Timber

class RegisterDeviceCoroutine(
    private val request: RegisterDeviceRequest,
    private val dataManager: DataManager){

    suspend operator fun invoke(): RegisterDeviceResponse {
        Timber.d("DataManager -> registerDevice ($request)")
        return dataManager.apiService.registerDevice(request)
    }
}
