/*
 * Starts phone sign-in by SMS and then confirms the code; neither call sends an Authorization
 * header.
 */
package com.dalbero.brush.base.data.api

import io.reactivex.Observable
import retrofit2.Response
import retrofit2.http.POST
import retrofit2.http.Path

interface UserApi {

    @POST("/auth/{phone}")
    fun postAuth(@Path(value = "phone", encoded = true) phone: String): Observable<Response<Void>>

    /**
     * Response<String> exposes the status code alongside the string body.
     */
    @POST("/auth/confirm/{phone}/{sms}")
    fun postAuthConfirm(
        @Path(value = "phone", encoded = true) phone: String,
        @Path(value = "sms", encoded = true) sms: String
    ): Observable<Response<String>>
}
