/*
 * Works with the user session stored through SharedPreferencesHelper. signOut clears the stored
 * preferences, and getIdToken emits the stored token only when both the user id and the token are
 * non-empty.
 */
package com.dalbero.brush.user.service

import com.dalbero.brush.base.rx.exception.UserException
import com.dalbero.brush.provider.sp.SharedPreferencesHelper

import io.reactivex.Observable

import timber.log.Timber

class UserService private constructor() {

    companion object {
        val instance: UserService by lazy {
            UserService()
        }
    }

    fun signOut() {
        Timber.d("signOut")
        // An empty user id counts as already signed out, so the preferences are left untouched.
        if(SharedPreferencesHelper.userId.isEmpty()) {
            Timber.d("signOut already did, just return")
            return
        }

        SharedPreferencesHelper.clear()
    }

    fun getIdToken(): Observable<String> {
        val userId = SharedPreferencesHelper.userId
        Timber.d("getIdToken userId: $userId")
        val token = SharedPreferencesHelper.userIdToken
        Timber.d("getIdToken token empty: ${token.isEmpty()}")
        // Either value being empty, such as a token with no user id, leads to the UserException
        // error below.
        if(userId.isNotEmpty() && token.isNotEmpty()) {
            return Observable.just(token)
        }

        return Observable.error(UserException("Fail get IdToken"))
    }

    private fun convertEmailToUserId(email: String): String = email.replace("@", "-at-")

}
