/*
 * Singleton root Dagger component built from AppModule.
 */
package com.dalbero.brush.base.injection.component

import android.content.Context
import com.dalbero.brush.base.injection.module.AppModule
import dagger.Component
import javax.inject.Singleton

/**
 * App Component
 */
@Singleton
@Component(modules = [(AppModule::class)])
interface AppComponent {
    /**
     * Exposes Context so dependent components like ActivityComponent can inject it.
     */
    fun context(): Context
}
