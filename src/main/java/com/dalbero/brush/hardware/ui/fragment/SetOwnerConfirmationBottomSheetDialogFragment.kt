/*
 * Shows one profile's details in a bottom sheet and, once confirmed, links a sensor to that
 * profile through the REST service, then hands the profile to a listener and closes. The caller
 * sets the profile, sensor and listener before the sheet is shown. onViewCreated wires the buttons
 * and renders the profile, and the profile and sensor are saved to and restored from instance
 * state under "profile" and "sensor". The edit link opens a child profile editor whose save
 * callback comes back to onSaveProfile. That path either uploads an image and then edits the
 * profile, or only edits it, and on success re-reads the profile from GlobalCache and renders it
 * again. Every network call runs on the io scheduler, delivers on the main thread and is tracked
 * in the inherited compositeDisposable.
 */
package com.dalbero.brush.hardware.ui.fragment

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.dalbero.brush.base.data.protocol.ProfileData
import com.dalbero.brush.base.data.protocol.SensorData
import com.dalbero.brush.base.data.protocol.Sex
import com.dalbero.brush.base.data.protocol.ToothBrushType
import com.dalbero.brush.base.ext.loadNetworkUrl
import com.dalbero.brush.base.ext.setThrottledOnClickListener
import com.dalbero.brush.base.ui.fragment.BaseBottomSheetDialogFragment
import com.dalbero.brush.base.utils.DeviceUtils
import com.dalbero.brush.base.utils.FormatterUtils
import com.dalbero.brush.hardware.R
import com.dalbero.brush.hardware.service.impl.HardwareRestServiceImpl
import com.dalbero.brush.provider.cache.GlobalCache
import de.hdodenhof.circleimageview.CircleImageView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.joda.time.DateTime
import timber.log.Timber
import java.io.ByteArrayOutputStream

/**
 * Implements OnChangeProfileListener so that the child editor opened by editProfile reports its
 * save back to onSaveProfile.
 */
class SetOwnerConfirmationBottomSheetDialogFragment : BaseBottomSheetDialogFragment(),
    ManageProfileBottomDialogFragment.OnChangeProfileListener {
    companion object {
        fun newInstance() = SetOwnerConfirmationBottomSheetDialogFragment()
    }

    /**
     * Called with the selected profile only after the server has bound the sensor to it.
     */
    interface OnConfirmChooseOwnerListener {
        fun onConfirmChooseOwner(profileData: ProfileData)
    }

    private val hardwareRestService = HardwareRestServiceImpl()

    /**
     * Both fields are filled by the setters or by restored instance state; confirmLink,
     * bindServerCall and editProfile dereference them with !!, so they throw if either was never
     * set.
     */
    private var mSensorData: SensorData? = null
    private var mProfileData: ProfileData? = null

    private var onConfirmChooseOwnerListener: OnConfirmChooseOwnerListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // A sheet recreated after a configuration change gets back what its setters were given;
        // the listener is its activity when that activity is one.
        savedInstanceState?.let {
            mProfileData = it.getParcelable("profile")
            mSensorData = it.getParcelable("sensor")
            onConfirmChooseOwnerListener = activity as? OnConfirmChooseOwnerListener
        }

        return inflater.inflate(R.layout.dialog_set_owner_confirmation, container, false)

    }

    /**
     * Views are looked up here rather than in onCreateView because requireView() only returns once
     * onCreateView has returned the inflated layout.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Init close icon
        requireView().findViewById<ImageView>(R.id.mCancelIv)
            .setThrottledOnClickListener {
                dismiss()
            }

        requireView().findViewById<Button>(R.id.mNextBtn)
            .setThrottledOnClickListener {
                confirmLink()
            }

        requireView().findViewById<TextView>(R.id.mEditProfileTv)
            .setThrottledOnClickListener {
                // Edit Profile
                editProfile()
            }

        // Does nothing when no profile was set, so the layout's default texts stay visible.
        setUpProfile()

        super.onViewCreated(view, savedInstanceState)

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // These keys must match the ones read back in onCreateView.
        outState.putParcelable("profile", mProfileData)
        outState.putParcelable("sensor", mSensorData)
    }

    private fun confirmLink() {
        val currentProfile = mProfileData!!
        bindServerCall(currentProfile)
    }

    @SuppressLint("CheckResult")
    private fun bindServerCall(profileData: ProfileData) {

        // The loading dialog is shown before subscribing, and both the success and error handlers
        // hide it.
        mLoadingDialog.showLoading()

        // subscribeOn moves the request onto the io scheduler wherever it sits in the chain, while
        // observeOn delivers results on the main thread, where the handlers touch views and
        // dialogs. The third, empty handler is the completion callback.
        val disposable = hardwareRestService
            .bindDevice(profileData.profileId, mSensorData!!.id)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(
                {
                    mLoadingDialog.hideLoading()
                    onBindSuccess()
                },
                {
                    // On failure the sheet stays open with its state unchanged, so the user can
                    // press the button again.
                    Timber.d(it)
                    mLoadingDialog.hideLoading()
                    MaterialDialog(requireContext()).show {
                        title(R.string.error_generic_title)
                        message(R.string.error_generic_message)
                        positiveButton(R.string.confirm)
                    }
                },
                {

                })

        // Held in the compositeDisposable inherited from the base fragment, so the subscription is
        // tracked with the fragment's others.
        compositeDisposable.add(disposable)
    }

    private fun onBindSuccess() {
        // With no listener set and no listener activity recovered, the sheet only dismisses.
        onConfirmChooseOwnerListener?.onConfirmChooseOwner(mProfileData!!)
        dismiss()
    }

    /**
     * Fills each field from mProfileData. Any value that matches no branch leaves that field's
     * current text in place, and an empty image URL leaves the icon's existing image.
     */
    private fun setUpProfile() {
        mProfileData?.let { profileData ->
            if (profileData.profileImageUrl.isNotEmpty()) {
                requireView().findViewById<CircleImageView>(R.id.mOwnerIconIv).loadNetworkUrl(profileData.profileImageUrl)
            }

            requireView().findViewById<TextView>(R.id.mOwnerNameTv).text = profileData.firstName

            // The confirm button's label is built from the choose_owner_format string with the
            // first name as its argument.
            requireView().findViewById<Button>(R.id.mNextBtn).text = getString(R.string.choose_owner_format, profileData.firstName)

            when (profileData.sex) {
                Sex.MALE -> {
                    requireView().findViewById<TextView>(R.id.mGenderTv).text = getString(R.string.male)
                }
                Sex.FEMALE -> {
                    requireView().findViewById<TextView>(R.id.mGenderTv).text = getString(R.string.female)
                }
                Sex.UNKNOWN -> {
                    requireView().findViewById<TextView>(R.id.mGenderTv).text = getString(R.string.unknown)
                }
                else -> {

                }
            }

            when (profileData.leftHanded) {
                true -> {
                    requireView().findViewById<TextView>(R.id.mHandednessTv).text = getString(R.string.left_handed)
                }
                false -> {
                    requireView().findViewById<TextView>(R.id.mHandednessTv).text = getString(R.string.right_handed)
                }
            }

            when (profileData.toothBrushType) {
                ToothBrushType.ELECTRIC -> {
                    requireView().findViewById<TextView>(R.id.mBrushTv).text = getString(R.string.electric)
                }
                ToothBrushType.MANUAL -> {
                    requireView().findViewById<TextView>(R.id.mBrushTv).text = getString(R.string.manual)
                }
                ToothBrushType.UNKNOWN -> {
                    requireView().findViewById<TextView>(R.id.mBrushTv).text = getString(R.string.unknown)
                }
                else -> {

                }
            }

            // A zero in year, month or day means the birth date is unset, and the age field is
            // left alone. Otherwise a Joda DateTime at midnight in the default zone is built and
            // printed, and Joda throws if the fields form no real date.
            if (profileData.year != 0 && profileData.month != 0 && profileData.day != 0) {
                // show date of birth
                requireView().findViewById<TextView>(R.id.mAgeTv).text = FormatterUtils.getMonthDayYearShortFormatterForZoneId().print(
                    DateTime(
                        profileData.year, profileData.month, profileData.day, 0, 0, 0, 0
                    )
                )
            }
        }

    }

    /**
     * setUpProfile runs only from onViewCreated and onEditSuccess, so calling this after the view
     * exists does not refresh the screen.
     */
    fun setCurrentProfile(profileData: ProfileData) {
        mProfileData = profileData
    }

    fun setCurrentSensor(sensorData: SensorData) {
        mSensorData = sensorData
    }

    /**
     * The listener is not saved in instance state; after recreation only an activity implementing
     * the interface is recovered.
     */
    fun setOnConfirmLinkListener(onConfirmChooseOwnerListener: OnConfirmChooseOwnerListener) {
        this.onConfirmChooseOwnerListener = onConfirmChooseOwnerListener
    }

    private fun editProfile() {
        val manageProfileBottomDialogFragment = ManageProfileBottomDialogFragment.newInstance()
        // The editor is created with the fragment manager's show and receives the profile and
        // listener on the next lines. This relies on show committing asynchronously, so the
        // editor's views are created only after those setters have run.
        manageProfileBottomDialogFragment.show(childFragmentManager, "ManageProfileBottomDialogFragment")
        manageProfileBottomDialogFragment.setCurrentProfile(mProfileData!!)
        manageProfileBottomDialogFragment.setOnChangeProfileListener(this)
    }

    override fun onSaveProfile(profileData: ProfileData, imageBitmap: Bitmap?) {
        // An empty first name is rejected before any network call, and the editor's data is not
        // sent.
        if (profileData.firstName.isEmpty()) {
            MaterialDialog(requireContext()).show {
                title(R.string.error_generic_title)
                message(R.string.save_profile_error)
                positiveButton(R.string.confirm)
            }
            return
        }
        if (imageBitmap != null) {
            // upload image first
            Timber.d("onSave: imageBitmap exist, upload first")
            val bStream = ByteArrayOutputStream()
            // Encodes the bitmap as a full-quality JPEG, and the bytes are turned into a string
            // through DeviceUtils.bytesToHex for the upload call.
            imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bStream)
            val byteArray: ByteArray = bStream.toByteArray()
            val imageString = DeviceUtils.bytesToHex(byteArray)
            editProfileWithImageServerCall(profileData, imageString)
        } else {
            // save only profile without image
            Timber.d("onSave: no image, save profile only")
            editProfileServerCall(profileData)
        }
    }

    /**
     * Saves profile fields only; on error the profile shown here is left as it was.
     */
    @SuppressLint("CheckResult")
    private fun editProfileServerCall(profileData: ProfileData) {

        mLoadingDialog.showLoading()

        val disposable = hardwareRestService
            .editProfile(profileData)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(
                {
                    mLoadingDialog.hideLoading()
                    onEditSuccess()
                },
                {
                    Timber.d(it)
                    mLoadingDialog.hideLoading()

                    MaterialDialog(requireContext()).show {
                        title(R.string.error_generic_title)
                        message(R.string.save_profile_error)
                        positiveButton(R.string.confirm)
                    }
                },
                {

                })

        compositeDisposable.add(disposable)

    }

    @SuppressLint("CheckResult")
    private fun editProfileWithImageServerCall(profileData: ProfileData, imageString: String) {

        mLoadingDialog.showLoading()

        // The upload must succeed before the edit runs, because flatMap starts editProfile only
        // with the returned URL. That URL is written into the caller's profileData object, so the
        // object keeps the new URL even if the edit then fails. An upload failure skips the edit
        // and goes straight to the error handler.
        val disposable = hardwareRestService
            .uploadImage(imageString)
            .flatMap { imageUrl ->
                profileData.profileImageUrl = imageUrl
                hardwareRestService.editProfile(profileData)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(
                {
                    mLoadingDialog.hideLoading()
                    onEditSuccess()
                },
                {
                    Timber.d(it)
                    mLoadingDialog.hideLoading()

                    MaterialDialog(requireContext()).show {
                        title(R.string.error_generic_title)
                        message(R.string.save_profile_error)
                        positiveButton(R.string.confirm)
                    }
                },
                {

                })

        compositeDisposable.add(disposable)

    }

    /**
     * The refreshed profile comes from GlobalCache, not from the server response, matched by
     * profileId. The !! throws if the cache list is null or no longer holds this profile's id.
     */
    private fun onEditSuccess() {
        val updatedProfile = GlobalCache.getCacheProfileList()?.find { profileData ->
            (profileData.profileId == mProfileData!!.profileId)
        }!!
        mProfileData = updatedProfile
        setUpProfile()
    }
}
