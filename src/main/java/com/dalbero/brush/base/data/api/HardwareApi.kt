/*
 * Declares the Retrofit endpoints for registering, listing and deleting devices and for reading a
 * user's ongoing sessions. Each call returns an RxJava Observable that sends its request when
 * subscribed, with the Authorization value passed through exactly as the caller gives it. The
 * userId and id path values are inserted without URL encoding, so callers must pass values that
 * are already encoded.
 */
package com.dalbero.brush.base.data.api

import com.dalbero.brush.base.data.protocol.GetDeviceListItem
import com.dalbero.brush.base.data.protocol.GetOnGoingSessionListItem
import com.dalbero.brush.base.data.protocol.RegisterDeviceReq
import com.dalbero.brush.base.data.protocol.RegisterDeviceResp
import io.reactivex.Observable
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

interface HardwareApi {
    /**
     * 新增设备
     * */
    @POST("/device")
    fun postRegisterDevice(
        @Body req: RegisterDeviceReq,
        @Header("Authorization") idToken: String
    ): Observable<RegisterDeviceResp>

    /**
     * Lists the sessions for userId. Because the return type is a plain list rather than a
     * Response, a non-2xx reply reaches the subscriber as an error.
     */
    @GET("/session/user/{userId}")
    fun getOnGoingSessionList(
        @Path(value = "userId", encoded = true) userId: String,
        @Header("Authorization") idToken: String
    ): Observable<List<GetOnGoingSessionListItem>>

    /**
     * 获取设备列表
     * */
    @GET("/device/user/{userId}")
    fun getDeviceList(
        @Path(value = "userId", encoded = true) userId: String,
        @Header("Authorization") idToken: String
    ): Observable<List<GetDeviceListItem>>

    /**
     * 删除设备
     * */
    @DELETE("/device/{id}/user/{userId}")
    fun deleteDevice(
        @Path(value = "id", encoded = true) deviceId: String,
        @Path(value = "userId", encoded = true) userId: String,
        @Header("Authorization") idToken: String
    ): Observable<Response<Void>>

}
