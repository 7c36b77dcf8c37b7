/*
 * Dagger module that hands the Activity passed to its constructor into the graph.
 */
package com.dalbero.brush.base.injection.module

import android.app.Activity
import com.dalbero.brush.base.injection.ActivityScope
import dagger.Module
import dagger.Provides

/**
 * Activity Module
 */
@Module
class ActivityModule (private val activity: Activity) {

    @Provides
    @ActivityScope
    fun provideActivity() = activity
}
