/*
 * Drives the home screen: it loads the user's hubs, sensors, profiles and weekly activity, then
 * shows one row per profile and a single setup alert for the first problem it finds. Loading
 * starts in onResume, goes through the presenter, and ends in view callbacks that read the results
 * back from GlobalCache rather than from their parameters. Profile rows can be dragged, and their
 * order is merged with the one ReorderUtils has saved. The same activity runs the app-update flow:
 * a throttled version check, an APK download, the install-permission steps, and finally the system
 * installer, with the APK path kept in a field between callbacks.
 */
package com.dalbero.brush.app.ui.activity

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.afollestad.materialdialogs.MaterialDialog
import com.dalbero.brush.BuildConfig
import com.dalbero.brush.R
import com.dalbero.brush.app.common.AppConstants
import com.dalbero.brush.app.data.protocol.AlertNotification
import com.dalbero.brush.app.data.protocol.ProfileOrder
import com.dalbero.brush.app.data.protocol.ProfileSensorWeekData
import com.dalbero.brush.app.injection.component.DaggerAppModuleComponent
import com.dalbero.brush.app.presenter.HomePresenter
import com.dalbero.brush.app.presenter.view.HomeView
import com.dalbero.brush.app.ui.adapter.HomeProfileListAdapter
import com.dalbero.brush.app.utils.DownloadListener
import com.dalbero.brush.app.utils.PushUtils
import com.dalbero.brush.app.utils.ReorderUtils
import com.dalbero.brush.app.utils.UpdateListener
import com.dalbero.brush.app.utils.UpdateUtils
import com.dalbero.brush.base.common.AppManager
import com.dalbero.brush.base.data.protocol.ProfileData
import com.dalbero.brush.base.data.protocol.SensorData
import com.dalbero.brush.base.data.protocol.SetupStatus
import com.dalbero.brush.base.ext.setThrottledOnClickListener
import com.dalbero.brush.base.rx.rxbus.RxBus
import com.dalbero.brush.base.rx.rxbus.SignInEventType
import com.dalbero.brush.base.rx.rxbus.UIPushEvent
import com.dalbero.brush.base.rx.rxbus.UIRefreshEvent
import com.dalbero.brush.base.rx.rxbus.UISignInEvent
import com.dalbero.brush.base.ui.activity.BaseMvpActivity
import com.dalbero.brush.base.ui.adapter.BaseRecyclerViewAdapter
import com.dalbero.brush.base.utils.DateUtils
import com.dalbero.brush.hardware.injection.module.HardwareRestModule
import com.dalbero.brush.hardware.ui.activity.ManageDentistActivity
import com.dalbero.brush.hardware.ui.activity.ManageProfileActivity
import com.dalbero.brush.hardware.ui.activity.SetUpTagActivity
import com.dalbero.brush.hardware.ui.activity.SetupActivity
import com.dalbero.brush.provider.cache.GlobalCache
import com.dalbero.brush.provider.sp.SharedPreferencesHelper
import com.dalbero.brush.user.service.UserService
import java.io.File
import java.util.Collections
import kotlinx.android.synthetic.main.activity_home.*
import org.jetbrains.anko.startActivity
import timber.log.Timber

@Route(path = "/app/HomeActivity")
class HomeActivity : BaseMvpActivity<HomePresenter>(), HomeView , UpdateListener, DownloadListener {

    /**
     * Created in setUpRecyclerView; the drag callback and onLoadDataFinish both need it, so they
     * must run after onCreate.
     */
    private lateinit var mHomeProfileListAdapter: HomeProfileListAdapter

    /**
     * Holds the downloaded APK path between onDownloadFinish and the later permission or settings
     * callbacks that finally install it.
     */
    private var mUpdateApkPath: String? = null

    /**
     * The non-cancelable "downloading" dialog, kept so that the download finish and fail callbacks
     * can dismiss it.
     */
    private var mUpdateDialog: MaterialDialog? = null

    /**
     * The alert now shown; its ordinal decides whether the sensor and profile mapping alerts may
     * replace it.
     */
    private var mAlertNotification: AlertNotification = AlertNotification.NONE

    /**
     * Request codes for the install-permission request and the unknown-sources settings screen;
     * the callbacks match on them to resume the install.
     */
    private val REQUEST_INSTALL_PACKAGES = 999
    private val REQUEST_UNKNOWN_RESOURCE = 996

    /** Drag support for reordering the profile list */
    private val itemTouchHelper by lazy {
        // Drag flags allow only UP and DOWN, and the swipe flags are 0, so rows can be reordered
        // but never swiped away.
        ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {
            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                // Moves the row in the adapter and in its data list, then tells the RecyclerView
                // which positions moved.
                mHomeProfileListAdapter.moveItem(viewHolder.adapterPosition, target.adapterPosition)
                Collections.swap(mHomeProfileListAdapter.dataList, viewHolder.adapterPosition, target.adapterPosition)
                recyclerView.adapter?.notifyItemMoved(viewHolder.adapterPosition, target.adapterPosition)
                return true
            }

            // Swiping is disabled by the flags above, so this is never reached.
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)

        // Asks for the push token as soon as the screen is created, before the views are set up.
        PushUtils.getPushToken()

        initView()

        // Subscriptions are made once per activity instance, so each event reaches this screen a
        // single time.
        registerRxEvent()
    }

    private fun registerRxEvent() {
        // bindToLifecycle ties each subscription to this activity, so no event is delivered once
        // the activity is gone.
        RxBus.instance.register(UISignInEvent::class.java)
            .compose(bindToLifecycle())
            .subscribe { event ->
                Timber.d("registerRxEvent: ${event.signInEventType}")
                // Any sign-in event first hides the loading dialog; only SIGN_IN_REDO goes on to
                // log the user out.
                mLoadingDialog.hideLoading()
                when(event.signInEventType) {
                    SignInEventType.SIGN_IN_REDO -> logout()
                    else -> { }
                }
            }

        RxBus.instance.register(UIPushEvent::class.java)
            .compose(bindToLifecycle())
            .subscribe { event ->
                Timber.d("registerRxEvent: ${event.pushType}")
                // A push switches the bell to the red alert icon and reloads everything, as
                // onResume does.
                setNotificationIcon(isDefault = false)
                loadData()
            }

        RxBus.instance.register(UIRefreshEvent::class.java)
            .compose(bindToLifecycle())
            .subscribe { event ->
                Timber.d("registerRxEvent: ${event.refreshUiType}")
                // A refresh event only resets the bell to its blue default and does not reload
                // data.
                setNotificationIcon(isDefault = true)
            }
    }

    private fun setNotificationIcon(isDefault: Boolean) {
        if (isDefault) {
            mNotificationIv.setImageResource(R.drawable.icon_notification_blue)
        } else {
            mNotificationIv.setImageResource(R.drawable.icon_alert_red)
        }
    }

    /**
     * Signs out, finishes every activity, wipes preferences, cache and notifications, then opens
     * MainActivity on a cleared top.
     */
    private fun logout() {
        UserService.instance.signOut()
        AppManager.instance.finishAllActivity()

        SharedPreferencesHelper.clear()
        GlobalCache.clearLocalCache()

        resetBadgeCounterOfPushMessages()

        val intent = Intent(this, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
    }

    private fun resetBadgeCounterOfPushMessages() {
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Shown notifications are cleared only on Android M and above; on older versions they
        // stay.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            notificationManager.cancelAll()
        }
    }

    private fun initView() {
        // The title is the "this week" string with the short date from DateUtils appended.
        mTitleCenterTv.text = "${getString(R.string.this_week)}${DateUtils.getTimeTitleShortString()}"

        mSettingsBtn.setThrottledOnClickListener {
            startActivity<SettingsActivity>()
        }

        mShareBtn.setThrottledOnClickListener {
            startActivity<ManageDentistActivity>()
        }

        mNotificationIv.setThrottledOnClickListener {
            startActivity<NotificationsActivity>()
        }

        setUpRecyclerView()
    }

    /**
     * The adapter must be set before the drag helper is attached, because onMove uses the adapter.
     */
    private fun setUpRecyclerView() {
        mProfileRv.layoutManager = LinearLayoutManager(this)
        mHomeProfileListAdapter = HomeProfileListAdapter(this).apply {
            setOnItemClickListener(object: BaseRecyclerViewAdapter.OnItemClickListener<ProfileSensorWeekData> {
                override fun onItemClick(item: ProfileSensorWeekData, position: Int) {
                    // Sends the row's profile, sensor and week data to the detail screen as extras
                    // under fixed keys.
                    startActivity<HomeProfileActivity>(
                            "profile_data" to item.profileData,
                            "sensor_data" to item.sensorData,
                            "week_activity_data" to item.weekActivityData
                    )
                }
            })
        }
        mProfileRv.adapter = mHomeProfileListAdapter
        // Nested scrolling is turned off so the list scrolls along with its parent.
        mProfileRv.isNestedScrollingEnabled = false
        itemTouchHelper.attachToRecyclerView(mProfileRv)
    }

    override fun onResume() {
        super.onResume()

        // Reloads on every resume, so changes made on the screens opened from here show up on
        // return.
        loadData()

        checkUpdate()
    }

    /**
     * Two loads start side by side: syncAll leads to the profile rows and the alert, while the
     * provider list only decides the share button.
     */
    private fun loadData(){
        mPresenter.syncAll()
        getProviderUserList()
    }

    private fun getProviderUserList() {
        mPresenter.getProviderUserList()
    }

    override fun injectComponent() {
        DaggerAppModuleComponent.builder()
                .activityComponent(mActivityComponent)
                .hardwareRestModule(HardwareRestModule())
                .build()
                .inject(this)
        // Gives the presenter this view so that its result callbacks reach this activity.
        mPresenter.mView = this
    }

    /**
     * Chained after syncAll: when profiles exist, week activity is fetched for all of their ids
     * before the list is built; when none exist, the list is built right away.
     */
    override fun onSyncAllResult() {
        Timber.d("onSyncAllResult")
        val profileList = GlobalCache.getCacheProfileList()
        if (profileList.isNullOrEmpty()) {
            Timber.d("onGetProfileListResult, empty profile, no need to getWeekActivity")
            onLoadDataFinish()
        } else {
            Timber.d("onGetProfileListResult, getWeekActivity")
            mPresenter.getProfileWeekActivityList(profileList.map { it.profileId })
        }
    }

    override fun onGetProfileWeekActivityResult() {
        Timber.d("onGetProfileWeekActivityResult")
        onLoadDataFinish()
    }

    /**
     * The result flag is ignored; the button state comes from the cached provider list.
     */
    override fun onGetProviderUserList(result: Boolean) {
        Timber.d("onGetProviderUserList")
        showShareBtnIfNeeded()
    }

    /**
     * Builds the home rows and picks the alert from whatever is cached; empty and null lists are
     * treated alike.
     */
    private fun onLoadDataFinish() {
        Timber.d("onLoadDataFinish")
        hideLoading()

        val hubList = GlobalCache.getCacheHubList()
        val sensorList = GlobalCache.getCacheSensorList()
        val profileList = GlobalCache.getCacheProfileList()
        val weekDataList = GlobalCache.getCacheWeekActivityList()

        val isHubExist = !hubList.isNullOrEmpty()
        val isSensorExist = !sensorList.isNullOrEmpty()
        val isProfileExist = !profileList.isNullOrEmpty()

        // Without profiles the NO_PROFILE alert wins; otherwise NO_HUB is shown when there are no
        // hubs and the alert is cleared when there are. Resetting to NONE first also resets
        // mAlertNotification, which the mapping alerts below compare against.
        if (!isProfileExist) {
            Timber.d("no hub and sensor, start setup")
            showAlertNotification(AlertNotification.NO_PROFILE)
        } else {
            showAlertNotification(AlertNotification.NONE)
            if (!isHubExist) {
                showAlertNotification(AlertNotification.NO_HUB)
            } else {
                showAlertNotification(AlertNotification.NONE)
            }
        }

        // When the profile list is null, nothing below runs, so the adapter keeps its old rows.
        profileList?.apply {

            // Each profile becomes one row holding its sensor, if any, and its week activity.
            val mySensorProfileListDataList = profileList.map { profileData ->
                val myListData = ProfileSensorWeekData(profileData)
                sensorList?.let {
                    // Among the sensors bound to this profile the one with the greatest id is
                    // kept; for string ids the order is lexicographic, so "S9" comes before "S10".
                    myListData.sensorData = sensorList
                        .filter { profileData.profileId == it.profileId }
                        .sortedByDescending { it.id }
                        .firstOrNull { profileData.profileId == it.profileId }
                }
                // The first week-activity entry whose profileId matches is used; a row with none
                // keeps null.
                myListData.weekActivityData = weekDataList?.firstOrNull { profileData.profileId == it.profileId}
                myListData
            }

            // if any profile or sensor don't have mapping ! require more operation !
            val firstProfileWithoutSensor = mySensorProfileListDataList.firstOrNull {
                it.sensorData == null
            }
            // A sensor with a null or empty profileId counts as not bound to any profile.
            val firstSensorWithoutProfile = sensorList?.firstOrNull {
                it.profileId.isNullOrEmpty()
            }

            // An unbound sensor takes priority over a profile without a sensor; only the first
            // case of each kind is reported.
            if (firstSensorWithoutProfile != null) {
                showAlertNotification(
                        AlertNotification.SENSOR_NO_PROFILE,
                        sensorData = firstSensorWithoutProfile
                )
            } else if (firstProfileWithoutSensor != null) {
                showAlertNotification(
                        AlertNotification.PROFILE_NO_SENSOR,
                        profileData = firstProfileWithoutSensor.profileData
                )
            }

            // The saved order says where each profileId sits; when nothing has been saved yet, the
            // current order is stored as it is.
            val list = ReorderUtils.loadOrderList()
            val localOrderList = list?.toMutableList()

            if (localOrderList == null) {
                ReorderUtils.setOrderList(mySensorProfileListDataList)
            } else {
                // A profile found in the saved order keeps its index, and a new one goes to the
                // end. For example, with saved A:0 and C:1 and rows A, B, C, B gets 2 and is
                // appended, and the list sorts to A, C, B.
                mySensorProfileListDataList.forEach {
                    val findData = localOrderList.firstOrNull { orderList ->
                        orderList.profileId == it.profileData.profileId
                    }
                    if (findData != null) {
                        it.index = findData.index
                    } else {
                        it.index = localOrderList.size
                        localOrderList.add(ProfileOrder(it.profileData.profileId, localOrderList.size))
                    }
                }
                // Saved entries for profiles that no longer exist are not matched and do not
                // affect the rows.
                ReorderUtils.setOrderList(mySensorProfileListDataList)
            }

            // Sorts rows by index and renumbers them 0 to n-1, so gaps and ties from the saved
            // order are closed before the adapter gets them.
            mHomeProfileListAdapter.setData(mySensorProfileListDataList.sortedBy { it.index }.onEachIndexed { i, row -> row.index = i }.toMutableList())
        }
    }

    private fun showAlertNotification(
        alertNotification: AlertNotification,
        profileData:ProfileData? = null,
        sensorData:SensorData? = null
    ) {
        // The container is made visible for every alert, and NONE hides it again through
        // hideAlertNotification.
        mAlertContainer.visibility = View.VISIBLE

        when(alertNotification) {
            AlertNotification.NO_HUB -> {
                mAlertNotification = alertNotification

                mAlertTitleTv.text = getString(R.string.no_hub_alert_title)
                mAlertContentTv.text = getString(R.string.no_hub_alert_content)
                mAlertBtnTv.text = getString(R.string.no_hub_alert_btn)
                // Each alert replaces the container's click listener, so a tap always opens the
                // screen for the alert now shown.
                mAlertContainer.setThrottledOnClickListener {
                    // Passes the setup stage as an enum ordinal, so SetupActivity can start from
                    // the matching step.
                    startActivity<SetupActivity>(
                            "setup_status" to SetupStatus.NO_SETUP.ordinal
                    )
                }
            }
            AlertNotification.NO_SENSOR -> {
                mAlertNotification = alertNotification

                mAlertTitleTv.text = getString(R.string.no_sensor_alert_title)
                mAlertContentTv.text = getString(R.string.no_sensor_alert_content)
                mAlertBtnTv.text = getString(R.string.no_sensor_alert_btn)
                mAlertContainer.setThrottledOnClickListener {
                    startActivity<SetupActivity>(
                            "setup_status" to SetupStatus.HUB_SETUP_FINISH.ordinal
                    )
                }
            }
            AlertNotification.NO_PROFILE -> {
                mAlertNotification = alertNotification

                mAlertTitleTv.text = getString(R.string.no_profile_alert_title)
                mAlertContentTv.text = getString(R.string.no_profile_alert_content)
                mAlertBtnTv.text = getString(R.string.no_profile_alert_btn)
                mAlertContainer.setThrottledOnClickListener {
                    startActivity<ManageProfileActivity>()
                }
            }
            AlertNotification.SENSOR_NO_PROFILE -> {
                // This alert replaces the current one only when the current ordinal is equal or
                // greater, so an alert with a lower ordinal stays on screen.
                if (mAlertNotification.ordinal >= AlertNotification.SENSOR_NO_PROFILE.ordinal) {
                    mAlertNotification = alertNotification

                    // Shows the last four characters of the sensor id, for example "AB12CD34"
                    // becomes "CD34"; the id needs at least four characters for substring to work.
                    val sensorIdSuffix = sensorData?.id!!.let {
                        it.substring(it.length - 4, it.length)
                    }
                    mAlertTitleTv.text = getString(R.string.sensor_no_profile_alert_title)
                    mAlertContentTv.text = getString(R.string.sensor_no_profile_alert_content, sensorIdSuffix)
                    mAlertBtnTv.text = getString(R.string.sensor_no_profile_alert_btn)
                    mAlertContainer.setThrottledOnClickListener {
                        startActivity<SetUpTagActivity>()
                    }
                }
            }
            AlertNotification.PROFILE_NO_SENSOR -> {
                // Uses the same ordinal rule as SENSOR_NO_PROFILE, which onLoadDataFinish calls
                // first, so an earlier sensor alert with a lower ordinal stays.
                if (mAlertNotification.ordinal >= AlertNotification.PROFILE_NO_SENSOR.ordinal) {
                    mAlertNotification = alertNotification

                    var profileName = profileData?.firstName

                    // Falls back to the "none" string when the profile has no first name.
                    if (profileName.isNullOrEmpty()) {
                        profileName = getString(R.string.none)
                    }
                    mAlertTitleTv.text = getString(R.string.profile_no_sensor_alert_title, profileName)
                    mAlertContentTv.text = getString(R.string.profile_no_sensor_alert_content, profileName)
                    mAlertBtnTv.text = getString(R.string.profile_no_sensor_alert_btn)
                    mAlertContainer.setThrottledOnClickListener {
                        startActivity<SetUpTagActivity>()
                    }
                }
            }
            AlertNotification.NONE -> {
                hideAlertNotification()
            }
            else -> { }
        }
    }

    /**
     * The share button shows only when no provider is bound; INVISIBLE keeps its layout space when
     * it is hidden.
     */
    private fun showShareBtnIfNeeded() {
        val cacheBindProviderList = GlobalCache.getCacheBindProviderList()
        if (cacheBindProviderList.isNullOrEmpty()) {
            mShareBtn.visibility = View.VISIBLE
        } else {
            mShareBtn.visibility = View.INVISIBLE
        }
    }

    private fun hideAlertNotification() {
        mAlertNotification = AlertNotification.NONE

        mAlertContainer.visibility = View.GONE
    }

    private fun checkUpdate() {
        // The cnDev flavor never checks for updates.
        if (BuildConfig.FLAVOR == "cnDev") {
            Timber.d("checkUpdate: cnDev skip")
            return
        }
        // On the first run the current time is saved and no check is made, so the first check
        // waits a full period.
        if (!SharedPreferencesHelper.isUpdateTimeStampExist()) {
            Timber.d("checkUpdate: no timestamp, save current")
            SharedPreferencesHelper.updateTimeStamp = System.currentTimeMillis()
            return
        }
        val timeStamp = SharedPreferencesHelper.updateTimeStamp
        // Returns early until UPDATE_CHECK_PERIOD milliseconds have passed since the saved time.
        if (System.currentTimeMillis() - timeStamp < AppConstants.UPDATE_CHECK_PERIOD) {
            Timber.d("checkUpdate: shorter than 1 day") // 没有间隔24小时
            return
        }
        // The time is saved before checking, so a check that finds nothing or fails still waits a
        // full period.
        SharedPreferencesHelper.updateTimeStamp = System.currentTimeMillis()
        UpdateUtils.checkUpdate(this)
    }

    /**
     * Called by UpdateUtils when a newer version exists; the version goes through to the download.
     */
    override fun onNewUpdate(version: Int) {
        Timber.d("onNewUpdate: $version")
        showUpdateDialog(version)
    }

    private fun showUpdateDialog(version: Int) {
        val dialog = MaterialDialog(this)
        dialog.title(R.string.update)
        dialog.message(R.string.update_message)
        // Confirming starts the download and shows a non-cancelable progress dialog, which stays
        // until the download finishes or fails.
        dialog.positiveButton(R.string.update_now) {
            UpdateUtils.downloadApk(this, version)
            mUpdateDialog = MaterialDialog(this).apply {
                title(R.string.update_downloading)
                message(R.string.update_downloading_message)
                cancelable(false)
            }
            mUpdateDialog?.show()
        }
        dialog.negativeButton(R.string.cancel)
        dialog.show()
    }

    /**
     * Saves the path first, so that the permission and settings callbacks can still install the
     * file.
     */
    private fun applyInstallApk(path: String) {
        mUpdateApkPath = path
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android O and above the app needs the user's leave to install packages; without
            // it the permission request starts the fallback chain.
            val isGrand = packageManager.canRequestPackageInstalls()
            if (isGrand) {
                installApk(path)
            } else {
                requestPermissions(
                        arrayOf(Manifest.permission.REQUEST_INSTALL_PACKAGES),
                        REQUEST_INSTALL_PACKAGES
                )
            }
        } else {
            installApk(path)
        }
    }

    private fun installApk(path: String) {
        Timber.d("installApk: $path")
        val intent = Intent(Intent.ACTION_VIEW)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // From Android N on, the file is shared through FileProvider as a content URI with read
        // and write grants; the authority must match a FileProvider declared for this package, or
        // getUriForFile throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            val uri = FileProvider.getUriForFile(
                    this,
                    applicationContext.packageName + ".candifileprovider",
                    File(path)
            )
            intent.setDataAndType(uri, "application/vnd.android.package-archive")
        } else {
            // Older versions pass a plain file URI.
            intent.setDataAndType(Uri.fromFile(File(path)), "application/vnd.android.package-archive")
        }
        // NEW_TASK starts the installer in its own task.
        startActivity(intent)
    }

    override fun onDownloadStart() {
        Timber.d("onDownloadStart:")
    }

    override fun onDownloadProgress(progress: Int) {
        Timber.d("onDownloadProgress: $progress")
    }

    override fun onDownloadFinish(path: String?) {
        Timber.d("onDownloadFinish: $path")
        // Dismisses the progress dialog before the install begins.
        mUpdateDialog?.dismiss()
        applyInstallApk(path!!)
    }

    override fun onDownloadFail(errorInfo: String?) {
        Timber.d("onDownloadFail: $errorInfo")
        // A failed download only closes the dialog; the next attempt comes from the next update
        // check.
        mUpdateDialog?.dismiss()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == REQUEST_INSTALL_PACKAGES) {
            Timber.d("REQUEST_INSTALL_PACKAGES")
            // An empty result counts as a denial and leads to the settings dialog.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Timber.d("REQUEST_INSTALL_PACKAGES, grant, install apk")
                mUpdateApkPath?.apply {
                    installApk(this)
                }
            } else {
                // request unknown resources
                showRequestUnknownResourceDialog()
            }
        }
        // super is called for every request code, whether or not it was handled here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private fun showRequestUnknownResourceDialog() {
        val dialog = MaterialDialog(this)
        dialog.title(R.string.update_unknown_resource)
        dialog.message(R.string.update_unknown_resource_message)
        // Not cancelable, so the dialog can only be left through the confirm button.
        dialog.cancelable(false)
        dialog.positiveButton(R.string.confirm) {
            val uri = Uri.parse("package:$packageName")
            // Opens the unknown-sources setting for this package; the answer comes back in
            // onActivityResult.
            val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, uri)
            startActivityForResult(intent, REQUEST_UNKNOWN_RESOURCE)
        }
        dialog.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_UNKNOWN_RESOURCE) {
            Timber.d("REQUEST_UNKNOWN_RESOURCE")
            // Installs only on RESULT_OK and only if a path was saved by applyInstallApk; any
            // other result just logs.
            if (resultCode == Activity.RESULT_OK) {
                Timber.d("REQUEST_UNKNOWN_RESOURCE, OK")
                mUpdateApkPath?.apply {
                    installApk(this)
                }
            } else {
                Timber.d("REQUEST_UNKNOWN_RESOURCE, no")
            }
        }
    }
}
