/*
 * Lists the cached profiles and lets the user add one through a bottom-sheet dialog. The sheet
 * reports back through onSaveProfile, which checks the first name and passes the profile to
 * AddProfilePresenter, with an image string if a bitmap was chosen. The list is drawn only from
 * GlobalCache, both on resume and when onAddProfileResult arrives. Tapping a row opens
 * ProfileDetailActivity with the profile and delete allowed.
 */
package com.dalbero.brush.hardware.ui.activity

import android.graphics.Bitmap
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.afollestad.materialdialogs.MaterialDialog
import com.dalbero.brush.base.data.protocol.ProfileData
import com.dalbero.brush.base.ext.setThrottledOnClickListener
import com.dalbero.brush.base.ui.activity.BaseMvpActivity
import com.dalbero.brush.base.ui.adapter.BaseRecyclerViewAdapter
import com.dalbero.brush.base.utils.DeviceUtils
import com.dalbero.brush.hardware.R
import com.dalbero.brush.hardware.injection.component.DaggerHardwareComponent
import com.dalbero.brush.hardware.injection.module.HardwareDeviceModule
import com.dalbero.brush.hardware.injection.module.HardwareRestModule
import com.dalbero.brush.hardware.presenter.AddProfilePresenter
import com.dalbero.brush.hardware.presenter.view.AddProfileView
import com.dalbero.brush.hardware.ui.adapter.ManageProfileListAdapter
import com.dalbero.brush.hardware.ui.fragment.ManageProfileBottomDialogFragment
import com.dalbero.brush.provider.cache.GlobalCache
import kotlinx.android.synthetic.main.activity_manage_profile.*
import org.jetbrains.anko.startActivity
import timber.log.Timber
import java.io.ByteArrayOutputStream

class ManageProfileActivity : BaseMvpActivity<AddProfilePresenter>(), AddProfileView, ManageProfileBottomDialogFragment.OnChangeProfileListener {
    private lateinit var mManageProfileListAdapter: ManageProfileListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manage_profile)
        initView()
    }

    private fun initView() {
        mProfileRv.layoutManager = LinearLayoutManager(this)
        mManageProfileListAdapter = ManageProfileListAdapter(this).apply {
            setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener<ProfileData> {
                override fun onItemClick(item: ProfileData, position: Int) {
                    // Passes the tapped profile under "profile" and true under "isAllowDelete" as
                    // intent extras.
                    startActivity<ProfileDetailActivity>("profile" to item, "isAllowDelete" to true)
                }
            })
        }
        mProfileRv.adapter = mManageProfileListAdapter

        mAddProfileContainer.setThrottledOnClickListener {
            addProfile()
        }
    }

    private fun addProfile() {
        val fragment = ManageProfileBottomDialogFragment.newInstance()
        fragment.show(supportFragmentManager, "ManageProfileBottomDialogFragment")
        // The listener is attached after show is called. It is how a save in the sheet reaches
        // onSaveProfile.
        fragment.setOnChangeProfileListener(this)
    }

    private fun loadData() {
        val profileList = GlobalCache.getCacheProfileList()
        // A null cache leaves the current rows as they are, unlike an empty list, which would
        // clear them.
        if (profileList != null) {
            mManageProfileListAdapter.setData(profileList.toMutableList())
        }
    }

    override fun onResume() {
        super.onResume()
        loadData()
    }

    override fun injectComponent() {
        DaggerHardwareComponent.builder()
            .activityComponent(mActivityComponent)
            .hardwareRestModule(HardwareRestModule())
            .hardwareDeviceModule(HardwareDeviceModule())
            .build()
            .inject(this)
        mPresenter.mView = this
    }

    /**
     * The returned profile is not used directly, and the list is redrawn from the cache instead.
     */
    override fun onAddProfileResult(result: ProfileData) {
        loadData()
    }

    /**
     * Upload results are not acted on in this screen.
     */
    override fun onUploadImageResult(result: Boolean) {

    }

    override fun onSaveProfile(profileData: ProfileData, imageBitmap: Bitmap?) {
        Timber.d("onSave: $profileData")
        // Only the first name is required. If it is empty, an error dialog is shown and nothing
        // reaches the presenter.
        if (profileData.firstName.isEmpty()) {
            MaterialDialog(this).show {
                title(R.string.error_generic_title)
                message(R.string.provider_name_need)
                positiveButton(R.string.confirm)
            }
        } else {
            if (imageBitmap != null) {
                Timber.d("onSave: imageBitmap exist, upload first")
                val bStream = ByteArrayOutputStream()
                // The bitmap is encoded as JPEG at quality 100 into memory. DeviceUtils.bytesToHex
                // then turns those bytes into the string sent with the profile.
                imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bStream)
                val byteArray = bStream.toByteArray()
                val imageString = DeviceUtils.bytesToHex(byteArray)
                mPresenter.addProfileWithImage(profileData, imageString)
            } else {
                Timber.d("onSave: no image, save profile only")
                // Without an image, the profile alone is sent.
                mPresenter.addProfile(profileData)
            }
        }
    }
}
