/*
 * Per-activity Dagger graph that depends on AppComponent and combines ActivityModule and
 * LifecycleProviderModule, exposing context, lifecycle provider and activity.
 */
package com.dalbero.brush.base.injection.component

import android.app.Activity
import android.content.Context
import com.dalbero.brush.base.injection.ActivityScope
import com.dalbero.brush.base.injection.module.ActivityModule
import com.dalbero.brush.base.injection.module.LifecycleProviderModule
import com.trello.rxlifecycle3.LifecycleProvider
import dagger.Component

/**
 * Activity Component
 */
@ActivityScope
@Component(dependencies = [(AppComponent::class)],
        modules = [(ActivityModule::class), (LifecycleProviderModule::class)])
interface ActivityComponent {
    /**
     * Neither module here provides Context, so it comes through AppComponent's context()
     * dependency.
     */
    fun context(): Context
    fun lifecycleProvider(): LifecycleProvider<*>
    fun activity(): Activity
}
