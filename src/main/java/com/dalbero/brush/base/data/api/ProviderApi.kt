/*
 * Declares the Retrofit endpoints for dental providers: listing all providers and those linked to
 * a user, linking by id, email or invitation code, submitting an unlisted dentist and unlinking.
 * Each call returns an RxJava Observable that issues the request on subscription and carries a
 * caller-supplied Authorization value.
 */
package com.dalbero.brush.base.data.api

import com.dalbero.brush.base.data.protocol.RemoteInviteUser
import com.dalbero.brush.base.data.protocol.RemoteProvider
import com.dalbero.brush.base.data.protocol.RemoteProviderUser
import io.reactivex.Observable
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Every path value here is marked encoded, so it is placed in the URL verbatim; an email address
 * goes in unchanged, and the caller must escape any reserved character in it. Calls typed
 * Response<Void> emit for any HTTP status, which leaves the status check to the subscriber.
 */
interface ProviderApi {
    /**
     * Provider列表
     * */
    @GET("/provider")
    fun getProviderList(@Header("Authorization") idToken: String): Observable<List<RemoteProvider>>

    /**
     * 获取当前用户已经绑定的Provider
     * */
    @GET("/provideruser/{userId}")
    fun getProviderUserList(
        @Path(value = "userId", encoded = true) userId: String,
        @Header("Authorization") idToken: String
    ): Observable<List<RemoteProvider>>

    /**
     * 绑定Provider
     * */
    @POST("/provideruser/{userId}/{providerId}")
    fun postProviderUser(
        @Path(value = "userId", encoded = true) userId: String,
        @Path(value = "providerId", encoded = true) providerId: String,
        @Body req: RemoteProviderUser,
        @Header("Authorization") idToken: String
    ): Observable<Response<Void>>

    /**
     * 邮箱绑定牙医
     * */
    @POST("/provideruser/invite/{userId}/{providerEmail}")
    fun postInviteProviderUser(
        @Path(value = "userId", encoded = true) userId: String,
        @Path(value = "providerEmail", encoded = true) providerEmail: String,
        @Header("Authorization") idToken: String
    ): Observable<Response<Void>>

    /**
     * 邀请码绑定牙医
     * */
    @POST("/invitation/acceptcode/{codetoaccept}")
    fun postInviteCode(
        @Path(value = "codetoaccept", encoded = true) code: String,
        @Header("Authorization") idToken: String
    ): Observable<RemoteProvider>

    /**
     * 提交未列出的牙医
     * */
    @POST("/invitation/unlisted")
    fun postInviteDentist(
        @Body req: RemoteInviteUser,
        @Header("Authorization") idToken: String
    ): Observable<RemoteInviteUser>

    /**
     * 解除绑定牙医
     * */
    @DELETE("/provideruser/{userId}/{providerId}")
    fun deleteProviderUser(
        @Path(value = "userId", encoded = true) userId: String,
        @Path(value = "providerId", encoded = true) providerId: String,
        @Header("Authorization") idToken: String
    ): Observable<Response<Void>>

}
