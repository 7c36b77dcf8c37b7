/*
 * Wraps the MobileApi Retrofit service for push token saving, mobile removal, version checks and
 * file download. Each method returns the API's Observable unchanged, so the caller chooses the
 * schedulers and subscribes.
 */
package com.dalbero.brush.app.data.repository

import com.dalbero.brush.app.data.api.MobileApi
import com.dalbero.brush.app.data.protocol.AppVersionResponse
import com.dalbero.brush.app.data.protocol.PostPushTokenReq
import com.dalbero.brush.base.data.net.RetrofitFactory
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.Response

class AppRepository {

    /**
     * Built on first use from RetrofitFactory.instance, so creating the repository makes no
     * Retrofit call.
     */
    private val mobileApi: MobileApi by lazy {
        RetrofitFactory
            .instance
            .create(MobileApi::class.java)
    }

    fun savePushToken(req: PostPushTokenReq, idToken: String): Observable<Response<Void>> {
        return mobileApi.postMobile(req, idToken)
    }

    fun deleteMobile(mobileId: String, userId: String, idToken: String) : Observable<Response<Void>> {
        return mobileApi.deleteMobile(mobileId, userId, idToken)
    }

    fun checkVersion(): Observable<AppVersionResponse> {
        return mobileApi.checkVersion()
    }

    fun downloadUpdate(): Observable<ResponseBody> {
        // The download always targets this fixed address, so callers pass no version or file name.
        val downloadFileUrl: String = "https://apk-downloads.example/brush-app-release.apk"
        return mobileApi.downloadFile(downloadFileUrl)
    }
}
