/*
 * Sends a single remote log entry as a JSON POST to the relative path log.
 */
package at.apa.pdfwlclient.data.remote

import app.remotelog.RemoteLogEntry

import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface RemoteLogApiService {

    @Headers("Content-Type: application/json")
    @POST("log")
    suspend fun log(@Body remoteLogObject: RemoteLogEntry)
}
