/*
 * Declares the maintenance status POST, whose full target address each call passes through @Url,
 * in a Single form and a suspend form returning the decoded response.
 */
package at.apa.pdfwlclient.data.remote

import at.apa.pdfwlclient.data.model.api.MesStatusRequest
import at.apa.pdfwlclient.data.model.api.MesStatusResponse

import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

import io.reactivex.Single

interface MaintenanceApiService {

    @POST
    fun getMesStatus(@Body mesStatusRequest: MesStatusRequest, @Url url: String): Single<MesStatusResponse>

    @POST
    suspend fun getMesStatusCoroutine(@Body mesStatusRequest: MesStatusRequest, @Url url: String): MesStatusResponse
}
