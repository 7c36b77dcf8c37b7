/*
 * Exposes UserApi's phone sign-in calls as Observables through one lazily created shared instance.
 * authUser posts a phone number, and verifyCode posts that phone together with a code. The
 * Retrofit Response is returned as is, so callers check the status and body themselves.
 */
package com.dalbero.brush.user.service

import com.dalbero.brush.base.data.api.UserApi
import com.dalbero.brush.base.data.net.RetrofitFactory

import io.reactivex.Observable

import retrofit2.Response

class UserRepository{

    companion object {
        val instance: UserRepository by lazy {
            UserRepository()
        }
    }

    private val userApi by lazy {
        RetrofitFactory.instance.create(UserApi::class.java)
    }

    fun authUser(phone: String): Observable<Response<Void>> {
        return userApi.postAuth(phone)
    }

    fun verifyCode(phone: String, code: String): Observable<Response<String>> {
        return userApi.postAuthConfirm(phone, code)
    }

}
