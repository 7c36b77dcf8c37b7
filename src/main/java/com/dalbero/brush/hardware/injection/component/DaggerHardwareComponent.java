/*
 * Dagger component that fills the presenter field of a set of hardware screens. An
 * inject(activity) call gets a presenter from its factory's newInstance() and injects the
 * lifecycle provider and context taken from the parent ActivityComponent. It then injects the
 * hardware service or services that presenter needs and stores the presenter in the activity
 * through the BaseMvpActivity member injector. Services are made on demand by passing new
 * implementation objects to the module provide methods, and this class keeps no service or
 * presenter fields. Instances come only from the Builder, which requires an ActivityComponent and
 * falls back to default modules.
 */
package com.dalbero.brush.hardware.injection.component;

import com.dalbero.brush.base.injection.component.ActivityComponent;
import com.dalbero.brush.base.presenter.BasePresenter_MembersInjector;
import com.dalbero.brush.base.ui.activity.BaseMvpActivity_MembersInjector;
import com.dalbero.brush.hardware.injection.module.HardwareDeviceModule;
import com.dalbero.brush.hardware.injection.module.HardwareDeviceModule_ProvideHardwareDeviceServiceFactory;
import com.dalbero.brush.hardware.injection.module.HardwareRestModule;
import com.dalbero.brush.hardware.injection.module.HardwareRestModule_ProvideHardwareRestServiceFactory;
import com.dalbero.brush.hardware.presenter.AddProfilePresenter;
import com.dalbero.brush.hardware.presenter.AddProfilePresenter_Factory;
import com.dalbero.brush.hardware.presenter.AddProfilePresenter_MembersInjector;
import com.dalbero.brush.hardware.presenter.InviteDentistPresenter;
import com.dalbero.brush.hardware.presenter.InviteDentistPresenter_Factory;
import com.dalbero.brush.hardware.presenter.InviteDentistPresenter_MembersInjector;
import com.dalbero.brush.hardware.presenter.ManageDentistPresenter;
import com.dalbero.brush.hardware.presenter.ManageDentistPresenter_Factory;
import com.dalbero.brush.hardware.presenter.ManageDentistPresenter_MembersInjector;
import com.dalbero.brush.hardware.presenter.ProfileDetailPresenter;
import com.dalbero.brush.hardware.presenter.ProfileDetailPresenter_Factory;
import com.dalbero.brush.hardware.presenter.ProfileDetailPresenter_MembersInjector;
import com.dalbero.brush.hardware.presenter.ProfileNotificationPresenter;
import com.dalbero.brush.hardware.presenter.ProfileNotificationPresenter_Factory;
import com.dalbero.brush.hardware.presenter.ProfileNotificationPresenter_MembersInjector;
import com.dalbero.brush.hardware.presenter.RemoveDevicePresenter;
import com.dalbero.brush.hardware.presenter.RemoveDevicePresenter_Factory;
import com.dalbero.brush.hardware.presenter.RemoveDevicePresenter_MembersInjector;
import com.dalbero.brush.hardware.presenter.SetUpHubPresenter;
import com.dalbero.brush.hardware.presenter.SetUpHubPresenter_Factory;
import com.dalbero.brush.hardware.presenter.SetUpHubPresenter_MembersInjector;
import com.dalbero.brush.hardware.presenter.SetUpTagPresenter;
import com.dalbero.brush.hardware.presenter.SetUpTagPresenter_Factory;
import com.dalbero.brush.hardware.presenter.SetUpTagPresenter_MembersInjector;
import com.dalbero.brush.hardware.presenter.ShareDentistPresenter;
import com.dalbero.brush.hardware.presenter.ShareDentistPresenter_Factory;
import com.dalbero.brush.hardware.presenter.ShareDentistPresenter_MembersInjector;
import com.dalbero.brush.hardware.presenter.TrackerDetailPresenter;
import com.dalbero.brush.hardware.presenter.TrackerDetailPresenter_Factory;
import com.dalbero.brush.hardware.presenter.TrackerDetailPresenter_MembersInjector;
import com.dalbero.brush.hardware.service.HardwareDeviceService;
import com.dalbero.brush.hardware.service.HardwareRestService;
import com.dalbero.brush.hardware.service.impl.HardwareDeviceServiceImpl;
import com.dalbero.brush.hardware.service.impl.HardwareRestServiceImpl;
import com.dalbero.brush.hardware.ui.activity.AddDentistActivity;
import com.dalbero.brush.hardware.ui.activity.AddNameActivity;
import com.dalbero.brush.hardware.ui.activity.InviteDentistActivity;
import com.dalbero.brush.hardware.ui.activity.ManageDentistActivity;
import com.dalbero.brush.hardware.ui.activity.ManageProfileActivity;
import com.dalbero.brush.hardware.ui.activity.MyHubDetailActivity;
import com.dalbero.brush.hardware.ui.activity.ProfileDetailActivity;
import com.dalbero.brush.hardware.ui.activity.ProfileNotificationActivity;
import com.dalbero.brush.hardware.ui.activity.SetUpHubActivity;
import com.dalbero.brush.hardware.ui.activity.SetUpTagActivity;
import com.dalbero.brush.hardware.ui.activity.TrackerDetailActivity;

import dagger.internal.Preconditions;

public final class DaggerHardwareComponent implements HardwareComponent {
  /**
   * Parent component that supplies the lifecycle provider and context for all ten presenters;
   * build() refuses to create this class while it is unset.
   */
  private final ActivityComponent activityComponent;

  /**
   * Module whose provide method turns a HardwareRestServiceImpl into the HardwareRestService that
   * all ten presenters receive.
   */
  private final HardwareRestModule hardwareRestModule;

  /**
   * Module used only for the device service, which only the hub setup and tag setup presenters
   * receive.
   */
  private final HardwareDeviceModule hardwareDeviceModule;

  /**
   * Private, so construction goes through the Builder, which fills in default modules and checks
   * the parent component first.
   */
  private DaggerHardwareComponent(HardwareRestModule hardwareRestModuleParam,
      HardwareDeviceModule hardwareDeviceModuleParam, ActivityComponent activityComponentParam) {
    this.activityComponent = activityComponentParam;
    this.hardwareRestModule = hardwareRestModuleParam;
    this.hardwareDeviceModule = hardwareDeviceModuleParam;
  }

  /**
   * Callers chain the module and component setters on the returned builder, then call build().
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Makes a new HardwareRestServiceImpl on every call and returns whatever the module's provide
   * method gives back for it. Nothing is stored, so each presenter injection calls this again.
   */
  private HardwareRestService hardwareRestService() {
    return HardwareRestModule_ProvideHardwareRestServiceFactory.provideHardwareRestService(hardwareRestModule, new HardwareRestServiceImpl());
  }

  /**
   * Same pattern for the device service; only the hub setup and tag setup presenter injectors call
   * it.
   */
  private HardwareDeviceService hardwareDeviceService() {
    return HardwareDeviceModule_ProvideHardwareDeviceServiceFactory.provideHardwareDeviceService(hardwareDeviceModule, new HardwareDeviceServiceImpl());
  }

  /**
   * Each presenter method pairs a factory's newInstance() with the matching inject method; the
   * activity injectors call these, one call per injected activity.
   */
  private SetUpHubPresenter setUpHubPresenter() {
    return injectSetUpHubPresenter(SetUpHubPresenter_Factory.newInstance());
  }

  private SetUpTagPresenter setUpTagPresenter() {
    return injectSetUpTagPresenter(SetUpTagPresenter_Factory.newInstance());
  }

  /**
   * Used by the MyHubDetailActivity injector.
   */
  private RemoveDevicePresenter removeDevicePresenter() {
    return injectRemoveDevicePresenter(RemoveDevicePresenter_Factory.newInstance());
  }

  private ProfileDetailPresenter profileDetailPresenter() {
    return injectProfileDetailPresenter(ProfileDetailPresenter_Factory.newInstance());
  }

  private TrackerDetailPresenter trackerDetailPresenter() {
    return injectTrackerDetailPresenter(TrackerDetailPresenter_Factory.newInstance());
  }

  /**
   * Used by the ManageProfileActivity injector.
   */
  private AddProfilePresenter addProfilePresenter() {
    return injectAddProfilePresenter(AddProfilePresenter_Factory.newInstance());
  }

  private ProfileNotificationPresenter profileNotificationPresenter() {
    return injectProfileNotificationPresenter(ProfileNotificationPresenter_Factory.newInstance());
  }

  /**
   * Used by the AddNameActivity injector.
   */
  private ShareDentistPresenter shareDentistPresenter() {
    return injectShareDentistPresenter(ShareDentistPresenter_Factory.newInstance());
  }

  private ManageDentistPresenter manageDentistPresenter() {
    return injectManageDentistPresenter(ManageDentistPresenter_Factory.newInstance());
  }

  /**
   * Called by both the AddDentistActivity and InviteDentistActivity injectors, each going through
   * newInstance() on its own.
   */
  private InviteDentistPresenter inviteDentistPresenter() {
    return injectInviteDentistPresenter(InviteDentistPresenter_Factory.newInstance());
  }

  /**
   * Each public inject method delegates to a private injector and discards the instance it
   * returns. A second inject on the same activity runs the whole chain again and replaces the
   * presenter field.
   */
  @Override
  public void inject(SetUpHubActivity activity) {
    injectSetUpHubActivity(activity);
  }

  @Override
  public void inject(SetUpTagActivity activity) {
    injectSetUpTagActivity(activity);
  }

  @Override
  public void inject(MyHubDetailActivity activity) {
    injectMyHubDetailActivity(activity);
  }

  @Override
  public void inject(ProfileDetailActivity activity) {
    injectProfileDetailActivity(activity);
  }

  @Override
  public void inject(TrackerDetailActivity activity) {
    injectTrackerDetailActivity(activity);
  }

  @Override
  public void inject(ManageProfileActivity activity) {
    injectManageProfileActivity(activity);
  }

  @Override
  public void inject(ProfileNotificationActivity activity) {
    injectProfileNotificationActivity(activity);
  }

  @Override
  public void inject(AddNameActivity activity) {
    injectAddNameActivity(activity);
  }

  @Override
  public void inject(ManageDentistActivity activity) {
    injectManageDentistActivity(activity);
  }

  @Override
  public void inject(AddDentistActivity activity) {
    injectAddDentistActivity(activity);
  }

  @Override
  public void inject(InviteDentistActivity activity) {
    injectInviteDentistActivity(activity);
  }

  /**
   * Fields are set in this order: base presenter fields first, then the subclass services.
   * checkNotNullFromComponent throws NullPointerException if the parent's lifecycleProvider() or
   * context() returns null, so a bad parent fails here at injection time.
   */
  private SetUpHubPresenter injectSetUpHubPresenter(SetUpHubPresenter instance) {
    BasePresenter_MembersInjector.injectLifecycleProvider(instance, Preconditions.checkNotNullFromComponent(activityComponent.lifecycleProvider()));
    BasePresenter_MembersInjector.injectContext(instance, Preconditions.checkNotNullFromComponent(activityComponent.context()));
    // The hub setup presenter is one of only two presenters that get both the rest service and the
    // device service.
    SetUpHubPresenter_MembersInjector.injectHardwareRestService(instance, hardwareRestService());
    SetUpHubPresenter_MembersInjector.injectHardwareDeviceService(instance, hardwareDeviceService());
    return instance;
  }

  /**
   * The activity receives one member, its presenter, through the BaseMvpActivity injector.
   */
  private SetUpHubActivity injectSetUpHubActivity(SetUpHubActivity instance) {
    BaseMvpActivity_MembersInjector.injectMPresenter(instance, setUpHubPresenter());
    return instance;
  }

  private SetUpTagPresenter injectSetUpTagPresenter(SetUpTagPresenter instance) {
    BasePresenter_MembersInjector.injectLifecycleProvider(instance, Preconditions.checkNotNullFromComponent(activityComponent.lifecycleProvider()));
    BasePresenter_MembersInjector.injectContext(instance, Preconditions.checkNotNullFromComponent(activityComponent.context()));
    // The tag setup presenter is the other presenter that gets both services.
    SetUpTagPresenter_MembersInjector.injectHardwareRestService(instance, hardwareRestService());
    SetUpTagPresenter_MembersInjector.injectHardwareDeviceService(instance, hardwareDeviceService());
    return instance;
  }

  private SetUpTagActivity injectSetUpTagActivity(SetUpTagActivity instance) {
    BaseMvpActivity_MembersInjector.injectMPresenter(instance, setUpTagPresenter());
    return instance;
  }

  /**
   * Gets the base fields and only the rest service.
   */
  private RemoveDevicePresenter injectRemoveDevicePresenter(RemoveDevicePresenter instance) {
    BasePresenter_MembersInjector.injectLifecycleProvider(instance, Preconditions.checkNotNullFromComponent(activityComponent.lifecycleProvider()));
    BasePresenter_MembersInjector.injectContext(instance, Preconditions.checkNotNullFromComponent(activityComponent.context()));
    RemoveDevicePresenter_MembersInjector.injectHardwareRestService(instance, hardwareRestService());
    return instance;
  }

  /**
   * MyHubDetailActivity is given a RemoveDevicePresenter as its presenter.
   */
  private MyHubDetailActivity injectMyHubDetailActivity(MyHubDetailActivity instance) {
    BaseMvpActivity_MembersInjector.injectMPresenter(instance, removeDevicePresenter());
    return instance;
  }

  private ProfileDetailPresenter injectProfileDetailPresenter(ProfileDetailPresenter instance) {
    BasePresenter_MembersInjector.injectLifecycleProvider(instance, Preconditions.checkNotNullFromComponent(activityComponent.lifecycleProvider()));
    BasePresenter_MembersInjector.injectContext(instance, Preconditions.checkNotNullFromComponent(activityComponent.context()));
    ProfileDetailPresenter_MembersInjector.injectHardwareRestService(instance, hardwareRestService());
    return instance;
  }

  /**
   * ProfileDetailActivity gets its own matching presenter type; the same holds for TrackerDetail,
   * ProfileNotification and ManageDentist below.
   */
  private ProfileDetailActivity injectProfileDetailActivity(ProfileDetailActivity instance) {
    BaseMvpActivity_MembersInjector.injectMPresenter(instance, profileDetailPresenter());
    return instance;
  }

  private TrackerDetailPresenter injectTrackerDetailPresenter(TrackerDetailPresenter instance) {
    BasePresenter_MembersInjector.injectLifecycleProvider(instance, Preconditions.checkNotNullFromComponent(activityComponent.lifecycleProvider()));
    BasePresenter_MembersInjector.injectContext(instance, Preconditions.checkNotNullFromComponent(activityComponent.context()));
    TrackerDetailPresenter_MembersInjector.injectHardwareRestService(instance, hardwareRestService());
    return instance;
  }

  private TrackerDetailActivity injectTrackerDetailActivity(TrackerDetailActivity instance) {
    BaseMvpActivity_MembersInjector.injectMPresenter(instance, trackerDetailPresenter());
    return instance;
  }

  private AddProfilePresenter injectAddProfilePresenter(AddProfilePresenter instance) {
    BasePresenter_MembersInjector.injectLifecycleProvider(instance, Preconditions.checkNotNullFromComponent(activityComponent.lifecycleProvider()));
    BasePresenter_MembersInjector.injectContext(instance, Preconditions.checkNotNullFromComponent(activityComponent.context()));
    AddProfilePresenter_MembersInjector.injectHardwareRestService(instance, hardwareRestService());
    return instance;
  }

  /**
   * ManageProfileActivity is given an AddProfilePresenter.
   */
  private ManageProfileActivity injectManageProfileActivity(ManageProfileActivity instance) {
    BaseMvpActivity_MembersInjector.injectMPresenter(instance, addProfilePresenter());
    return instance;
  }

  private ProfileNotificationPresenter injectProfileNotificationPresenter(ProfileNotificationPresenter instance) {
    BasePresenter_MembersInjector.injectLifecycleProvider(instance, Preconditions.checkNotNullFromComponent(activityComponent.lifecycleProvider()));
    BasePresenter_MembersInjector.injectContext(instance, Preconditions.checkNotNullFromComponent(activityComponent.context()));
    ProfileNotificationPresenter_MembersInjector.injectHardwareRestService(instance, hardwareRestService());
    return instance;
  }

  private ProfileNotificationActivity injectProfileNotificationActivity(ProfileNotificationActivity instance) {
    BaseMvpActivity_MembersInjector.injectMPresenter(instance, profileNotificationPresenter());
    return instance;
  }

  private ShareDentistPresenter injectShareDentistPresenter(ShareDentistPresenter instance) {
    BasePresenter_MembersInjector.injectLifecycleProvider(instance, Preconditions.checkNotNullFromComponent(activityComponent.lifecycleProvider()));
    BasePresenter_MembersInjector.injectContext(instance, Preconditions.checkNotNullFromComponent(activityComponent.context()));
    ShareDentistPresenter_MembersInjector.injectHardwareRestService(instance, hardwareRestService());
    return instance;
  }

  /**
   * AddNameActivity is given a ShareDentistPresenter.
   */
  private AddNameActivity injectAddNameActivity(AddNameActivity instance) {
    BaseMvpActivity_MembersInjector.injectMPresenter(instance, shareDentistPresenter());
    return instance;
  }

  private ManageDentistPresenter injectManageDentistPresenter(ManageDentistPresenter instance) {
    BasePresenter_MembersInjector.injectLifecycleProvider(instance, Preconditions.checkNotNullFromComponent(activityComponent.lifecycleProvider()));
    BasePresenter_MembersInjector.injectContext(instance, Preconditions.checkNotNullFromComponent(activityComponent.context()));
    ManageDentistPresenter_MembersInjector.injectHardwareRestService(instance, hardwareRestService());
    return instance;
  }

  private ManageDentistActivity injectManageDentistActivity(ManageDentistActivity instance) {
    BaseMvpActivity_MembersInjector.injectMPresenter(instance, manageDentistPresenter());
    return instance;
  }

  private InviteDentistPresenter injectInviteDentistPresenter(InviteDentistPresenter instance) {
    BasePresenter_MembersInjector.injectLifecycleProvider(instance, Preconditions.checkNotNullFromComponent(activityComponent.lifecycleProvider()));
    BasePresenter_MembersInjector.injectContext(instance, Preconditions.checkNotNullFromComponent(activityComponent.context()));
    InviteDentistPresenter_MembersInjector.injectHardwareRestService(instance, hardwareRestService());
    return instance;
  }

  /**
   * AddDentistActivity is given the same presenter type as InviteDentistActivity below. Each
   * injector calls inviteDentistPresenter() itself rather than sharing one object.
   */
  private AddDentistActivity injectAddDentistActivity(AddDentistActivity instance) {
    BaseMvpActivity_MembersInjector.injectMPresenter(instance, inviteDentistPresenter());
    return instance;
  }

  private InviteDentistActivity injectInviteDentistActivity(InviteDentistActivity instance) {
    BaseMvpActivity_MembersInjector.injectMPresenter(instance, inviteDentistPresenter());
    return instance;
  }

  /**
   * Collects the two optional modules and the required parent component. Calling a setter again
   * replaces the earlier value.
   */
  public static final class Builder {
    private HardwareRestModule hardwareRestModule;

    private HardwareDeviceModule hardwareDeviceModule;

    private ActivityComponent activityComponent;

    private Builder() {
    }

    public Builder hardwareRestModule(HardwareRestModule hardwareRestModule) {
      // checkNotNull throws NullPointerException on a null argument, so a module that has been set
      // cannot be cleared back to the default.
      this.hardwareRestModule = Preconditions.checkNotNull(hardwareRestModule);
      return this;
    }

    public Builder hardwareDeviceModule(HardwareDeviceModule hardwareDeviceModule) {
      this.hardwareDeviceModule = Preconditions.checkNotNull(hardwareDeviceModule);
      return this;
    }

    /**
     * Required; without it, build() throws.
     */
    public Builder activityComponent(ActivityComponent activityComponent) {
      this.activityComponent = Preconditions.checkNotNull(activityComponent);
      return this;
    }

    public HardwareComponent build() {
      // A missing module is replaced by a new no-argument instance, so callers set a module only
      // when they supply their own.
      if (hardwareRestModule == null) {
        this.hardwareRestModule = new HardwareRestModule();
      }
      if (hardwareDeviceModule == null) {
        this.hardwareDeviceModule = new HardwareDeviceModule();
      }
      // Throws IllegalStateException naming ActivityComponent if activityComponent() was never
      // called.
      Preconditions.checkBuilderRequirement(activityComponent, ActivityComponent.class);
      // The builder keeps its fields after build(), so building again passes the same module and
      // parent objects to the new component.
      return new DaggerHardwareComponent(hardwareRestModule, hardwareDeviceModule, activityComponent);
    }
  }
}
