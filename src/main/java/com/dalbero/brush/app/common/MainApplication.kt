/*
 * Sets up app-wide services when the process starts: routing, logging, RxJava's global error
 * handler, Joda time zone data, push and analytics. onCreate calls the base class first and then
 * runs these steps in a fixed order. Analytics comes last and links the stored user id to an
 * analytics account when one exists.
 */
package com.dalbero.brush.app.common

import cn.jiguang.analytics.android.api.Account
import cn.jiguang.analytics.android.api.AccountCallback
import cn.jiguang.analytics.android.api.JAnalyticsInterface

import com.alibaba.android.arouter.launcher.ARouter
import com.dalbero.brush.BuildConfig
import com.dalbero.brush.app.utils.PushUtils
import com.dalbero.brush.base.common.BaseApplication
import com.dalbero.brush.provider.sp.SharedPreferencesHelper

import io.reactivex.exceptions.UndeliverableException
import io.reactivex.plugins.RxJavaPlugins

import net.danlew.android.joda.JodaTimeAndroid

import timber.log.Timber

import java.io.IOException
import java.net.SocketException

class MainApplication : BaseApplication() {

    override fun onCreate() {
        super.onCreate()
        initARouter()
        // Debug builds and the two dev flavors get a debug tree. Other release builds plant no
        // tree, so their Timber calls log nothing.
        if (BuildConfig.DEBUG) {
            Timber.plant(Timber.DebugTree())
        } else if(BuildConfig.FLAVOR == "cnDev" || BuildConfig.FLAVOR == "usDev") {
            Timber.plant(Timber.DebugTree())
        }
        initRxJavaErrorHandler()
        JodaTimeAndroid.init(this)
        PushUtils.initPush(this)
        initJAnalytics()
    }

    private fun initJAnalytics() {
        JAnalyticsInterface.setDebugMode(true)
        JAnalyticsInterface.init(this)
        JAnalyticsInterface.initCrashHandler(this)
        identifyUser()
    }

    private fun identifyUser() {
        // When no user id is stored, this is skipped and the analytics session stays without an
        // account.
        if (SharedPreferencesHelper.userId.isNotEmpty()) {
            val account = Account(SharedPreferencesHelper.userId)
            JAnalyticsInterface.identifyAccount(this, account, AccountCallback {code, msg -> Timber.d("code = $code msg =$msg")  })
        }
    }

    private fun initRxJavaErrorHandler() {
        // Undeliverable, I/O, socket and interrupt errors are only logged at debug level. Any
        // other error is passed to the current thread's uncaught exception handler, if one is set,
        // so it is not lost.
        RxJavaPlugins.setErrorHandler({
            e: Throwable -> if (e is UndeliverableException) {
                Timber.d(e.cause.toString() + ": no need to handle")
            } else if (e is IOException || e is SocketException) {
                Timber.d(e.cause.toString() + ": no need to handle")
            } else if (e is InterruptedException) {
                Timber.d(e.cause.toString() + ": no need to handle")
            } else {
                Thread.currentThread().uncaughtExceptionHandler?.uncaughtException(Thread.currentThread(), e)
            }
        })
    }

    private fun initARouter() {
        ARouter.openDebug()
        ARouter.openLog()
        ARouter.init(this)
    }
}
