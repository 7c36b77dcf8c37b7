/*
 * Fetches a user's messages within a start and end time window, using a caller-supplied
 * Authorization value.
 */
package com.dalbero.brush.base.data.api

import com.dalbero.brush.base.data.protocol.RemoteMessage
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path

interface MessageApi {
    /**
     * Retrofit URL-encodes startTime and endTime, but inserts userId verbatim.
     */
    @GET("/message/customer/{userId}/start/{startTime}/end/{endTime}")
    fun getMessages(
        @Path(value = "userId", encoded = true) userId: String,
        @Path("startTime") start: String,
        @Path("endTime") end: String,
        @Header("Authorization") idToken: String
    ): Observable<List<RemoteMessage>>
}
