/*
 * Declares Retrofit endpoints that check for and download an app update and that post or delete a
 * mobile entry on the backend. Each endpoint returns an RxJava Observable.
 */
package com.dalbero.brush.app.data.api

import com.dalbero.brush.app.data.protocol.AppVersionResponse
import com.dalbero.brush.app.data.protocol.PostPushTokenReq

import io.reactivex.Observable

import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Streaming
import retrofit2.http.Url

interface MobileApi {

    @GET
    fun checkVersion(@Url url : String = "https://apk-distribution.example/output-metadata.json"): Observable<AppVersionResponse>

    /**
     * With Streaming, the body is not buffered, so the caller reads the file from the response
     * stream.
     */
    @Streaming
    @GET
    fun downloadFile(@Url url : String = "https://apk-distribution.example/app-cnProdRelease.apk"): Observable<ResponseBody>

    /**
     * Response<Void> exposes only the status and headers, with no parsed body.
     */
    @POST("/mobile")
    fun postMobile(
            @Body req: PostPushTokenReq,
            @Header("Authorization") idToken: String
    ) : Observable<Response<Void>>

    /**
     * encoded = true inserts both path values as given, without URL encoding.
     */
    @DELETE("/mobile/user/{userId}/mobileid/{mobileid}")
    fun deleteMobile(
            @Path("mobileid", encoded = true) mobileid: String,
            @Path("userId", encoded = true) userId: String,
            @Header("Authorization") idToken: String
    ) : Observable<Response<Void>>

}
