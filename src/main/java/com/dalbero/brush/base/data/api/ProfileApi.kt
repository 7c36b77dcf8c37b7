/*
 * Describes the Retrofit endpoints for profiles, device-profile binds, brushing records, goals,
 * weekly activity, away marks and avatar upload, each as an RxJava Observable that sends its
 * request when subscribed. Calls typed Response<Void> report any HTTP status through the stream,
 * while calls typed with a body emit an error for non-2xx replies. Path values marked encoded are
 * inserted verbatim, so an id containing a slash would add a path segment; Retrofit encodes
 * weekIndex, timezoneId and yearmonth itself. getProfileRecords defaults its three filter flags to
 * true, so a Kotlin caller that omits them sends onlyshowfullactivity=true, onlyshowvalid=true and
 * onlyshowdata2=true.
 */
package com.dalbero.brush.base.data.api

import com.dalbero.brush.base.data.protocol.ImageRequest
import com.dalbero.brush.base.data.protocol.RegisterDeviceResp
import com.dalbero.brush.base.data.protocol.RemoteActivity
import com.dalbero.brush.base.data.protocol.RemoteBind
import com.dalbero.brush.base.data.protocol.RemoteGoal
import com.dalbero.brush.base.data.protocol.RemoteProfile
import com.dalbero.brush.base.data.protocol.RemoteProfileWeek
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * 账号及资料相关API
 * */
interface ProfileApi {

    /**
     * 添加资料
     * */
    @POST("/profile")
    fun postRegisterProfile(
        @Body req: RemoteProfile,
        @Header("Authorization") idToken: String
    ): Observable<RemoteProfile>

    /**
     * 编辑资料
     * */
    @POST("/profile/{id}")
    fun postEditProfile(
        @Body req: RemoteProfile,
        @Path(value = "id", encoded = true) profileId: String,
        @Header("Authorization") idToken: String
    ): Observable<RemoteProfile>

    /**
     * 删除资料
     * */
    @DELETE("/profile/{id}")
    fun deleteProfile(
        @Path(value = "id", encoded = true) profileId: String,
        @Header("Authorization") idToken: String
    ): Observable<Response<Void>>

    /**
     * 获取资料列表
     * */
    @GET("/profile/user/{userId}")
    fun getProfileList(
        @Path(value = "userId", encoded = true) userId: String,
        @Header("Authorization") idToken: String
    ): Observable<List<RemoteProfile>>

    /** 绑定关系相关API **/
    /**
     * 添加绑定关系
     * */
    @POST("/bind")
    fun postBindProfile(
        @Body req: RemoteBind,
        @Header("Authorization") idToken: String
    ): Observable<RegisterDeviceResp>

    /**
     * 删除绑定
     * */
    @DELETE("/bind/{deviceId}/{userId}")
    fun deleteBind(
        @Path(value = "deviceId", encoded = true) deviceId: String,
        @Path(value = "userId", encoded = true) userId: String,
        @Header("Authorization") idToken: String
    ): Observable<Response<Void>>

    /**
     * 根据日历获取历史记录
     * */
    @GET("/records/profile/{profileId}")
    fun getProfileRecords(
        @Path(value = "profileId", encoded = true) profileId: String,
        @Query("start") start: String,
        @Query("end") end: String,
        @Header("Authorization") idToken: String,
        @Query("onlyshowfullactivity") onlyshowfullactivity: Boolean = true,
        @Query("onlyshowvalid") onlyshowvalid: Boolean = true,
        @Query("onlyshowdata2") onlyshowdata2: Boolean = true
    ): Observable<List<RemoteActivity>>

    /**
     * 删除历史记录
     * */
    @DELETE("/records/user/{userId}/device/{deviceId}/timestamp/{timestamp}")
    fun deleteRecord(
        @Path(value = "userId", encoded = true) userId: String,
        @Path(value = "deviceId", encoded = true) deviceId: String,
        @Path(value = "timestamp", encoded = true) timestamp: String,
        @Header("Authorization") idToken: String
    ): Observable<Response<Void>>

    /**
     * 设置目标
     * */
    @POST("/profile/goal")
    fun postProfileGoal(
        @Body req: RemoteGoal,
        @Header("Authorization") idToken: String
    ): Observable<RemoteGoal>

    /**
     * 每周刷牙记录
     * */
    @GET("/profile/{profileIds}/week/{weekIndex}/timezone/{timezoneId}")
    fun getProfileWeekActivityList(
        @Path(value = "profileIds", encoded = true) profileIds: String,
        @Path("weekIndex") weekIndex: Int,
        @Path("timezoneId") timezoneId: String,
        @Header("Authorization") idToken: String
    ): Observable<List<RemoteProfileWeek>>

    /**
     * Mark as away
     * */
    @GET("/profile/{profileId}/vacation/yearmonth/{yearmonth}")
    fun getMarkAway(
        @Path(value = "profileId", encoded = true) profileId: String,
        @Path("yearmonth") yearmonth: String,
        @Header("Authorization") idToken: String
    ): Observable<String>

    /**
     * Takes a prebuilt RequestBody, so no converter runs and the caller sets both the content and
     * its media type. The header comes before the body here, which does not change the request,
     * because Retrofit matches parameters by annotation rather than by position.
     */
    @POST("/profile/vacation")
    fun postMarkAway(
        @Header("Authorization") idToken: String,
        @Body body: RequestBody
    ): Observable<Response<Void>>

    /**
     * 上传头像
     * */
    @POST("/profile/image")
    fun postUploadImage(
        @Body req: ImageRequest,
        @Header("Authorization") idToken: String
    ): Observable<String>

}
