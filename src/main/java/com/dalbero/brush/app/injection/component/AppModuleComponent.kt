/*
 * Dagger component that fills the @Inject members of five activities. It takes bindings from
 * ActivityComponent and HardwareRestModule, and its own scoped bindings live under
 * PerComponentScope.
 */
package com.dalbero.brush.app.injection.component

import com.dalbero.brush.app.ui.activity.HomeActivity
import com.dalbero.brush.app.ui.activity.HomeProfileActivity
import com.dalbero.brush.app.ui.activity.MainActivity
import com.dalbero.brush.app.ui.activity.MonthRecordActivity
import com.dalbero.brush.app.ui.activity.NotificationsActivity
import com.dalbero.brush.base.injection.PerComponentScope
import com.dalbero.brush.base.injection.component.ActivityComponent
import com.dalbero.brush.hardware.injection.module.HardwareRestModule
import dagger.Component

/**
 * Component injecting the app module's activities
 */
@PerComponentScope
@Component(dependencies = arrayOf(ActivityComponent::class), modules = arrayOf(
    HardwareRestModule::class))
interface AppModuleComponent {

    /**
     * Dagger matches members injection by exact type, so an activity needs its own overload here
     * before it can be injected through this component.
     */
    fun inject(activity: HomeActivity)

    fun inject(activity: MonthRecordActivity)

    fun inject(activity: MainActivity)

    fun inject(activity: HomeProfileActivity)

    fun inject(activity: NotificationsActivity)
}
