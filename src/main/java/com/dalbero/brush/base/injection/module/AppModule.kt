/*
 * Gives Dagger the BaseApplication it was built with wherever a Context is needed, scoped as a
 * singleton.
 */
package com.dalbero.brush.base.injection.module

import android.content.Context
import com.dalbero.brush.base.common.BaseApplication
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

/**
 * Application Module
 */
@Module
class AppModule(private val context: BaseApplication) {

    @Provides
    @Singleton
    fun provideContext(): Context = context
}
