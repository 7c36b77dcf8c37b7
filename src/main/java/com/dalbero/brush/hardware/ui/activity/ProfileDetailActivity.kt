/*
 * Shows one profile handed in through the intent, lists the trackers linked to it, and sends edits
 * and deletion through the injected presenter. onCreate reads the intent extras, wires the click
 * handlers and fills the views once. Each onResume, and each edit result, reloads the profile and
 * its sensors from GlobalCache and fills the views again. Saves made in the bottom sheet come back
 * through onSaveProfile, which checks the name and then calls the presenter. Presenter results
 * arrive through the ProfileDetailView callbacks, and a tracker-style change from the tracker
 * screen is passed on to this screen's caller.
 */
package com.dalbero.brush.hardware.ui.activity

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.Html
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.afollestad.materialdialogs.MaterialDialog
import com.alibaba.android.arouter.launcher.ARouter
import com.dalbero.brush.base.data.protocol.ProfileData
import com.dalbero.brush.base.data.protocol.SensorData
import com.dalbero.brush.base.data.protocol.Sex
import com.dalbero.brush.base.data.protocol.ToothBrushType
import com.dalbero.brush.base.ext.loadNetworkUrl
import com.dalbero.brush.base.ext.setThrottledOnClickListener
import com.dalbero.brush.base.ui.activity.BaseMvpActivity
import com.dalbero.brush.base.ui.adapter.BaseRecyclerViewAdapter
import com.dalbero.brush.base.utils.DeviceUtils
import com.dalbero.brush.base.utils.FormatterUtils
import com.dalbero.brush.hardware.R
import com.dalbero.brush.hardware.common.HardwareConstant
import com.dalbero.brush.hardware.injection.component.DaggerHardwareComponent
import com.dalbero.brush.hardware.injection.module.HardwareDeviceModule
import com.dalbero.brush.hardware.injection.module.HardwareRestModule
import com.dalbero.brush.hardware.presenter.ProfileDetailPresenter
import com.dalbero.brush.hardware.presenter.view.ProfileDetailView
import com.dalbero.brush.hardware.ui.adapter.ProfileDetailTagAdapter
import com.dalbero.brush.hardware.ui.fragment.ManageProfileBottomDialogFragment
import com.dalbero.brush.provider.cache.GlobalCache

import java.io.ByteArrayOutputStream

import kotlinx.android.synthetic.main.activity_profile_detail.*

import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.startActivityForResult
import org.joda.time.DateTime

import timber.log.Timber

/**
 * Acts as the presenter's view once injectComponent sets mPresenter.mView, and as the listener of
 * the edit bottom sheet.
 */
class ProfileDetailActivity : BaseMvpActivity<ProfileDetailPresenter>(), ProfileDetailView,
        ManageProfileBottomDialogFragment.OnChangeProfileListener {

    /**
     * Set from the "profile" extra in initView, then replaced in loadData by the cached profile
     * with the same profileId, so later reads see the refreshed copy.
     */
    private lateinit var mProfileData: ProfileData
    private lateinit var mProfileDetailTagAdapter: ProfileDetailTagAdapter
    /**
     * Stays false when the caller passes no "isAllowDelete" extra, which keeps the delete action
     * hidden.
     */
    private var isCanDelete = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_detail)
        initView()
    }

    private fun initView() {
        mProfileData = intent.getParcelableExtra("profile")
        isCanDelete = intent.getBooleanExtra("isAllowDelete", false)
        mTagRv.layoutManager = LinearLayoutManager(this)
        mProfileDetailTagAdapter = ProfileDetailTagAdapter(this)
        // A tapped tracker row opens the tracker screen with this profile and that sensor, with
        // unlinking turned off; its result is handled in onActivityResult.
        mProfileDetailTagAdapter.setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener<SensorData> {
            override fun onItemClick(item: SensorData, position: Int) {
                // Request code 2: tracker detail
                startActivityForResult<TrackerDetailActivity>(HardwareConstant.INTENT_REQUEST_MANAGE_TRACKER,
                        "profile" to this@ProfileDetailActivity.mProfileData,
                        "sensor" to item, "isAllowUnlink" to false)
            }
        })
        mTagRv.adapter = mProfileDetailTagAdapter

        // The header's right-hand text is the delete action, coloured red and shown only when the
        // caller allows deletion.
        mHeaderBar.setRightTextColor(resources.getColor(R.color.logout_red))
        mHeaderBar.setIsShowRight(isCanDelete)
        mHeaderBar.setOnRightTextClickListener {
            deleteProfile()
        }
        mEditProfileTv.setThrottledOnClickListener {
            editProfile()
        }
        mAlertContainer.setThrottledOnClickListener {
            AnkoInternals.internalStartActivity(this, ProfileNotificationActivity::class.java, arrayOf("profile" to mProfileData))
        }

        mMarkAwayContainer.setThrottledOnClickListener {
            // Opens the month record screen by its router path in mark-away mode for this
            // profile's id.
            ARouter.getInstance()
                    .build("/app/MonthRecordActivity")
                    .withBoolean("is_need_mark_away", true)
                    .withString("profileId", mProfileData.profileId).navigation()
        }

        // Fills the views from the intent's copy straight away; onResume runs loadData afterwards
        // with cached data.
        popView()

    }

    /**
     * If the image URL is empty, or the sex matches none of the three branches, the matching view
     * keeps whatever it showed before, so a refresh does not clear it.
     */
    private fun popView() {
        if (mProfileData.profileImageUrl.isNotEmpty()) {
            mProfileIv.loadNetworkUrl(mProfileData.profileImageUrl)
        }
        mProfileNameTv.text = mProfileData.firstName
        if (mProfileData.sex == Sex.MALE) {
            mGenderTv.text = getString(R.string.male)
        } else if (mProfileData.sex == Sex.FEMALE) {
            mGenderTv.text = getString(R.string.female)
        } else if (mProfileData.sex == Sex.UNKNOWN) {
            mGenderTv.text = getString(R.string.unknown)
        }
        if (mProfileData.leftHanded) {
            mHandednessTv.text = getString(R.string.left_handed)
        } else {
            mHandednessTv.text = getString(R.string.right_handed)
        }

        when (mProfileData.toothBrushType) {
            ToothBrushType.ELECTRIC -> mBrushTv.text = getString(R.string.electric)
            ToothBrushType.MANUAL -> mBrushTv.text = getString(R.string.manual)
            ToothBrushType.UNKNOWN -> mBrushTv.text = getString(R.string.unknown)
        }

        // A zero in year, month or day counts as no birth date, and the age text is left as it
        // was; for example, year 1990 with month 0 is skipped.
        if (mProfileData.year != 0 && mProfileData.month != 0 && mProfileData.day != 0) {
            // Builds midnight on the stored date in the default time zone and prints it with
            // FormatterUtils' short formatter.
            mAgeTv.text = FormatterUtils.getMonthDayYearShortFormatterForZoneId().print(
                    DateTime(mProfileData.year,
                            mProfileData.month,
                            mProfileData.day,
                            0, 0, 0, 0
                    ))
        }


    }


    private fun editProfile() {
        val bottomDialogFragment: ManageProfileBottomDialogFragment = ManageProfileBottomDialogFragment.newInstance()
        val manager = supportFragmentManager
        // The profile and the listener are set after show(); saves from the sheet then reach
        // onSaveProfile on this activity.
        bottomDialogFragment.show(manager, "ManageProfileBottomDialogFragment")
        bottomDialogFragment.setCurrentProfile(mProfileData)
        bottomDialogFragment.setOnChangeProfileListener(this)
    }

    private fun deleteProfile() {
        // Html.fromHtml turns this font tag into styled text, so only the confirm label is shown
        // in red.
        val yesText = "<font color='#FF3B30'>" + getString(R.string.delete) + "</font>"
        MaterialDialog(this).show {
            title(text = getString(R.string.remove_profile))
            message(text = getString(R.string.remove_profile_message))
            positiveButton(
                    text = Html.fromHtml(yesText),
                    click = {
                        mPresenter.deleteProfile(mProfileData.profileId)
                    })
            negativeButton(R.string.cancel)
        }
    }

    private fun loadData() {
        // Null when the sensor cache is null. In that case, and when no sensor matches this
        // profile, the tracker title is hidden and the list emptied.
        val list = GlobalCache.getCacheSensorList()?.filter { it.profileId == mProfileData.profileId }
        // If the profile cache is null, or holds no entry with this id, the current mProfileData
        // is kept unchanged.
        val cacheProfileList = GlobalCache.getCacheProfileList()
        if (cacheProfileList != null) {
            mProfileData = cacheProfileList.firstOrNull { it.profileId == mProfileData.profileId }
                    ?: mProfileData
        }

        popView()
        // Covers both a null sensor cache and an empty filtered list.
        if (!list.isNullOrEmpty()) {
            mTrackerViewTitleTv.visibility = View.VISIBLE
            mProfileDetailTagAdapter.setData(list.toMutableList())
        } else {
            mTrackerViewTitleTv.visibility = View.GONE
            mProfileDetailTagAdapter.setData(mutableListOf())
        }


    }


    /**
     * Runs after onCreate and again on each return to this screen, for example from the tracker or
     * notification screens, so edits made elsewhere show up.
     */
    override fun onResume() {
        super.onResume()
        loadData()
    }

    override fun onRemoveProfileResult(result: Boolean) {
        // Closes the screen whether or not the removal succeeded.
        finish()
    }

    override fun onEditProfileResult(result: Boolean) {
        // Reloads from the cache whatever the result, so the shown data comes from GlobalCache and
        // not from the dialog's copy.
        loadData()
    }

    override fun onUploadImageResult(result: Boolean) {

    }

    override fun onSaveProfile(profileData: ProfileData, imageBitmap: Bitmap?) {
        Timber.d("onSave: " + profileData)
        // An empty first name shows an error dialog and returns before any presenter call, so
        // nothing is saved.
        if (profileData.firstName.isEmpty()) {
            MaterialDialog(this).show {
                title(R.string.error_generic_title)
                message(R.string.provider_name_need)
                positiveButton(R.string.confirm)
            }
            return
        }

        if (imageBitmap != null) {
            Timber.d("onSave: imageBitmap exist, upload first")
            val bStream = ByteArrayOutputStream()
            // The bitmap is written at full JPEG quality, and its bytes are turned into a hex
            // string that is sent with the profile in a single presenter call.
            imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bStream)
            val bytes = bStream.toByteArray()
            val imageString = DeviceUtils.bytesToHex(bytes)
            mPresenter.editProfileWithImage(profileData, imageString)
        } else {
            Timber.d("onSave: no image, save profile only")
            mPresenter.editProfile(profileData)
        }
    }

    override fun injectComponent() {
        DaggerHardwareComponent.builder()
                .activityComponent(mActivityComponent)
                .hardwareRestModule(HardwareRestModule())
                .hardwareDeviceModule(HardwareDeviceModule())
                .build()
                .inject(this)
        // Without this line the presenter has no view, and callbacks such as onRemoveProfileResult
        // cannot reach this activity.
        mPresenter.mView = this
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Timber.d("onActivityResult requestCode: " + requestCode + "   resultCode: " + resultCode)
        // Result code 102 from the tracker detail screen: tracker style changed
        if (requestCode == HardwareConstant.INTENT_REQUEST_MANAGE_TRACKER && resultCode == HardwareConstant.INTENT_RESULT_TRACKER_STYLE_CHANGED) {
            Timber.d("INTENT_RESULT_TRACKER_STYLE_CHANGED")
            // Passes the change on to whatever started this screen, so it can refresh its tracker
            // display when this screen finishes; other request and result pairs are only logged.
            setResult(HardwareConstant.INTENT_RESULT_TRACKER_STYLE_CHANGED)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
}
