package com.dalbero.brush.base.common

import android.app.Application
import android.content.Context
import com.dalbero.brush.base.injection.component.AppComponent
import com.dalbero.brush.base.injection.component.DaggerAppComponent
import com.dalbero.brush.base.injection.module.AppModule

/**
 * Application 基类: holds the app-wide context and the Dagger AppComponent.
 */
open class BaseApplication : Application() {

    lateinit var appComponent: AppComponent

    override fun onCreate() {
        super.onCreate()
        context = this
        appComponent = DaggerAppComponent.builder().appModule(AppModule(this)).build()
    }

    companion object {
        /**
         * Set in onCreate, before any screen exists; Java reads it as a static field.
         */
        lateinit var context: Context
    }
}
