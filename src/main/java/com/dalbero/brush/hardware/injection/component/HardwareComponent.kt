/*
 * Dagger component that injects eleven hardware-screen activities, building on bindings exposed by
 * ActivityComponent and adding the service bindings from HardwareRestModule and
 * HardwareDeviceModule. An activity calls the matching inject overload with itself. Dagger then
 * fills its @Inject fields, building presenters through their @Inject constructors and filling
 * their hardwareRestService fields from the rest module. Objects tied to PerComponentScope are
 * shared for the life of one component instance.
 */
package com.dalbero.brush.hardware.injection.component

import com.dalbero.brush.base.injection.PerComponentScope
import com.dalbero.brush.base.injection.component.ActivityComponent
import com.dalbero.brush.hardware.injection.module.HardwareDeviceModule
import com.dalbero.brush.hardware.injection.module.HardwareRestModule
import com.dalbero.brush.hardware.ui.activity.AddDentistActivity
import com.dalbero.brush.hardware.ui.activity.AddNameActivity
import com.dalbero.brush.hardware.ui.activity.InviteDentistActivity
import com.dalbero.brush.hardware.ui.activity.ManageDentistActivity
import com.dalbero.brush.hardware.ui.activity.ManageProfileActivity
import com.dalbero.brush.hardware.ui.activity.MyHubDetailActivity
import com.dalbero.brush.hardware.ui.activity.ProfileDetailActivity
import com.dalbero.brush.hardware.ui.activity.ProfileNotificationActivity
import com.dalbero.brush.hardware.ui.activity.SetUpHubActivity
import com.dalbero.brush.hardware.ui.activity.SetUpTagActivity
import com.dalbero.brush.hardware.ui.activity.TrackerDetailActivity

import dagger.Component

@PerComponentScope
@Component(
    dependencies = [ActivityComponent::class],
    modules = [HardwareRestModule::class, HardwareDeviceModule::class])
interface HardwareComponent {

    /**
     * Each overload takes a concrete activity type. Dagger picks the overload by static type, so a
     * subclass passed here gets only this class's fields and its supertypes' fields injected.
     */
    fun inject(activity: AddNameActivity)

    fun inject(activity: MyHubDetailActivity)

    fun inject(activity: SetUpHubActivity)

    fun inject(activity: SetUpTagActivity)

    fun inject(activity: TrackerDetailActivity)

    fun inject(activity: ManageProfileActivity)

    fun inject(activity: AddDentistActivity)

    fun inject(activity: InviteDentistActivity)

    fun inject(activity: ManageDentistActivity)

    fun inject(activity: ProfileDetailActivity)

    fun inject(activity: ProfileNotificationActivity)
}
