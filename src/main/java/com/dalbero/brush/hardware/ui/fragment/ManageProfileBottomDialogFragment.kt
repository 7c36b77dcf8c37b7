/*
 * Runs a bottom-sheet dialog for creating or editing a profile: name, gender, birth date,
 * toothbrush type, brushing hand and picture. If setCurrentProfile was called before the view
 * exists, switchProfile shows that profile for editing; otherwise it fills defaults for a new one.
 * Each picker writes its chosen label into a text view, and on save wrapProfileData maps those
 * labels back into a ProfileData that goes to OnChangeProfileListener with any picked bitmap.
 * Photo capture uses a TakePhoto instance built on first use; the fragment's lifecycle,
 * activity-result and permission callbacks are forwarded to it, and takeSuccess stores the
 * compressed bitmap.
 */
package com.dalbero.brush.hardware.ui.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

import androidx.core.view.isVisible

import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.afollestad.materialdialogs.input.input
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import com.dalbero.brush.base.data.protocol.ProfileData
import com.dalbero.brush.base.data.protocol.Sex
import com.dalbero.brush.base.data.protocol.ToothBrushType
import com.dalbero.brush.base.ext.loadNetworkUrl
import com.dalbero.brush.base.ext.setThrottledOnClickListener
import com.dalbero.brush.base.ui.fragment.BaseBottomSheetDialogFragment
import com.dalbero.brush.base.utils.FormatterUtils
import com.dalbero.brush.base.utils.GlideUtils
import com.dalbero.brush.base.widgets.PickedItemListener
import com.dalbero.brush.hardware.R
import com.jph.takephoto.app.TakePhoto
import com.jph.takephoto.app.TakePhotoImpl
import com.jph.takephoto.compress.CompressConfig
import com.jph.takephoto.model.CropOptions
import com.jph.takephoto.model.InvokeParam
import com.jph.takephoto.model.TContextWrap
import com.jph.takephoto.model.TResult
import com.jph.takephoto.model.TakePhotoOptions
import com.jph.takephoto.permission.InvokeListener
import com.jph.takephoto.permission.PermissionManager
import com.jph.takephoto.permission.TakePhotoInvocationHandler

import java.io.File
import java.util.concurrent.atomic.AtomicReference

import kotlinx.android.synthetic.main.custom_date_time_picker.view.*
import kotlinx.android.synthetic.main.custom_picker.view.*
import kotlinx.android.synthetic.main.dialog_manage_profile.*

import org.joda.time.DateTime

import timber.log.Timber

/**
 * Implements TakeResultListener to receive photo outcomes, and InvokeListener so TakePhoto's
 * permission checks are routed through invoke.
 */
class ManageProfileBottomDialogFragment : BaseBottomSheetDialogFragment(),
    TakePhoto.TakeResultListener, InvokeListener {

    /**
     * Null means a new profile. setCurrentProfile stores the caller's object, and wrapProfileData
     * writes into that same object rather than a copy.
     */
    private var mCurrentProfileData: ProfileData? = null

    /**
     * Assigned only inside getTakePhoto, which onCreate triggers; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var mCropOptions: CropOptions

    internal var takePhoto: TakePhoto? = null

    /**
     * Kept only while a permission check answered WAIT, so onRequestPermissionsResult can hand it
     * back to PermissionManager.
     */
    private var invokeParam: InvokeParam? = null

    /**
     * Index 0 of each list is the picker's preselected value, and wrapProfileData compares labels
     * against these same strings.
     */
    private lateinit var genderList: List<String>

    private lateinit var brushList: List<String>

    private lateinit var handList: List<String>

    /**
     * Birth date read on save. A new profile starts at now; in edit mode it stays null until
     * something assigns it, so the stored year, month and day are kept.
     */
    var mDateTime: DateTime? = null

    /**
     * Set by takeSuccess; null on save means no new picture was chosen.
     */
    internal var mBitmap: Bitmap? = null

    internal var onChangeProfileListener: OnChangeProfileListener? = null

    companion object {
        /**
         * Takes no arguments, so the profile and listener must be supplied through the setters
         * before the view is created.
         */
        fun newInstance(): ManageProfileBottomDialogFragment {
            return ManageProfileBottomDialogFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        // Calling getTakePhoto here builds the instance early, so it can restore the state saved
        // in onSaveInstanceState.
        getTakePhoto()?.onCreate(savedInstanceState)
        super.onCreate(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        getTakePhoto()?.onSaveInstanceState(outState)
        super.onSaveInstanceState(outState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // The lists are filled here, not at construction, because getString needs the fragment to
        // be attached.
        val view: View = inflater.inflate(R.layout.dialog_manage_profile, container, false)

        genderList = listOf(getString(R.string.male), getString(R.string.female))
        brushList = listOf(getString(R.string.manual), getString(R.string.electric))
        handList = listOf(getString(R.string.left_handed), getString(R.string.right_handed))
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mCancelIv.setThrottledOnClickListener {
            dismiss()
        }
        mSaveBtnTv.setThrottledOnClickListener {
            // The listener receives the mutated profile before dismiss, so it must not rely on the
            // dialog's views afterwards.
            onChangeProfileListener?.onSaveProfile(
                wrapProfileData(),
                imageBitmap = mBitmap
            )
            dismiss()
        }

        // Must run after the views are bound and after setCurrentProfile, since it branches on
        // mCurrentProfileData.
        switchProfile()

        mGenderChooseContainer.setThrottledOnClickListener {
            // Closes the name field's keyboard so it does not cover the picker dialog.
            hideKeyboardInAndroidFragment()
            showGenderPicker()
        }
        mAgeChooseContainer.setThrottledOnClickListener {
            hideKeyboardInAndroidFragment()
            showAgePicker()
        }
        mBrushChooseContainer.setThrottledOnClickListener {
            hideKeyboardInAndroidFragment()
            showBrushPicker()
        }
        mHandChooseContainer.setThrottledOnClickListener {
            hideKeyboardInAndroidFragment()
            showHandPicker()
        }

        mChangeImageIv.setThrottledOnClickListener {
            showPhotoOptionsDialog()
        }

        super.onViewCreated(view, savedInstanceState)
    }

    private fun hideKeyboardInAndroidFragment() {
        // Only the new-profile layout shows mNameEt, so edit mode has no keyboard to hide.
        if (mNameEt.isVisible) {
            val inputManager =
                mNameEt.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(mNameEt.windowToken, 0)
        }

    }

    /**
     * switchProfile makes exactly one of mNameEt and mManageProfileNameTv visible, so exactly one
     * name branch runs. A field showing the default slash label is skipped and keeps its prior
     * value. Otherwise gender maps the male label to MALE and any other label to FEMALE; brush
     * type maps the electric label to ELECTRIC and anything else to MANUAL.
     */
    private fun wrapProfileData(): ProfileData {
        if (null == mCurrentProfileData) {
            mCurrentProfileData = ProfileData()
        }
        if (mNameEt.isVisible) {
            mCurrentProfileData!!.firstName = mNameEt.text.toString().trim()
        }
        if (mManageProfileNameTv.isVisible) {
            mCurrentProfileData!!.firstName = mManageProfileNameTv.text.toString().trim()
        }
        val defaultStr = getString(R.string.default_slash)
        if (mGenderChooseTv.text != defaultStr) {
            val sex = mGenderChooseTv.text
            if (sex == getString(R.string.male)) {
                mCurrentProfileData!!.sex = Sex.MALE
            } else {
                mCurrentProfileData!!.sex = Sex.FEMALE
            }
        }

        if (mBrushChooseTv.text != defaultStr) {
            val brushType = mBrushChooseTv.text
            if (brushType == getString(R.string.electric)) {
                mCurrentProfileData!!.toothBrushType = ToothBrushType.ELECTRIC
            } else {
                mCurrentProfileData!!.toothBrushType = ToothBrushType.MANUAL
            }
        }

        if (mHandChooseTv.text != defaultStr) {
            val hand = mHandChooseTv.text
            // Any label other than right-handed counts as left, so the left-handed label yields
            // true.
            mCurrentProfileData!!.leftHanded = hand != getString(R.string.right_handed)
        }

        // Joda's monthOfYear is 1 to 12, so a stored month of 0 keeps meaning unset when
        // switchProfile reads it back.
        if (mAgeChooseTv.text != defaultStr && null != mDateTime) {
            mCurrentProfileData!!.year = mDateTime!!.year
            mCurrentProfileData!!.month = mDateTime!!.monthOfYear
            mCurrentProfileData!!.day = mDateTime!!.dayOfMonth
        }

        return mCurrentProfileData!!
    }

    private fun switchProfile() {
        if (null == this.mCurrentProfileData) {
            mManageProfileTitle.text = getString(R.string.profile)
            mChangeImageIv.setImageResource(R.drawable.icon_default_user_blue)
            mEditImageIv.visibility = View.INVISIBLE
            // New-profile defaults: male, today, manual and right-handed. These labels are not the
            // slash label, so saving without changes writes all of them.
            mGenderChooseTv.text = getString(R.string.male)
            mDateTime = DateTime.now()
            mAgeChooseTv.text =
                FormatterUtils.getMonthDayYearShortFormatterForZoneId().print(mDateTime)
            mBrushChooseTv.text = getString(R.string.manual)
            mHandChooseTv.text = getString(R.string.right_handed)
            mNameEt.visibility = View.VISIBLE
            mManageProfileNameTv.visibility = View.GONE
        } else {
            mManageProfileTitle.text = getString(R.string.edit_profile)
            // The edit badge is shown only when a picture URL exists; an empty URL falls back to
            // the default icon.
            if (this.mCurrentProfileData!!.profileImageUrl.isNotEmpty()) {
                mChangeImageIv.loadNetworkUrl(this.mCurrentProfileData!!.profileImageUrl)
                mEditImageIv.visibility = View.VISIBLE

            } else {
                mChangeImageIv.setImageResource(R.drawable.icon_default_user_blue)
                mEditImageIv.visibility = View.INVISIBLE
            }
            when (this.mCurrentProfileData!!.sex) {
                Sex.MALE -> {
                    mGenderChooseTv.text = getString(R.string.male)
                }
                Sex.FEMALE -> {
                    mGenderChooseTv.text = getString(R.string.female)
                }
                Sex.UNKNOWN -> {
                    // Showing the slash label makes wrapProfileData skip this field, so UNKNOWN
                    // survives a save.
                    mGenderChooseTv.text = getString(R.string.default_slash)
                }
            }

            when (this.mCurrentProfileData!!.toothBrushType) {
                ToothBrushType.ELECTRIC -> {
                    mBrushChooseTv.text = getString(R.string.electric)
                }
                ToothBrushType.MANUAL -> {
                    mBrushChooseTv.text = getString(R.string.manual)
                }
                ToothBrushType.UNKNOWN -> {
                    mBrushChooseTv.text = getString(R.string.default_slash)
                }
            }

            // Any zero part makes the date count as unset. Otherwise the label shows midnight on
            // that day; Joda's DateTime constructor throws for a month or day outside its valid
            // range.
            if (this.mCurrentProfileData!!.year == 0 || this.mCurrentProfileData!!.month == 0 || this.mCurrentProfileData!!.day == 0) {
                mAgeChooseTv.text = getString(R.string.default_slash)
            } else {
                mAgeChooseTv.text = FormatterUtils.getMonthDayYearShortFormatterForZoneId().print(
                    DateTime(
                        this.mCurrentProfileData!!.year,
                        this.mCurrentProfileData!!.month,
                        this.mCurrentProfileData!!.day,
                        0,
                        0,
                        0,
                        0
                    )
                )
            }
            if (this.mCurrentProfileData!!.leftHanded) {
                mHandChooseTv.text = getString(R.string.left_handed)
            } else {
                mHandChooseTv.text = getString(R.string.right_handed)
            }

            mNameEt.visibility = View.GONE


            mManageProfileNameTv.visibility = View.VISIBLE
            mManageProfileNameTv.text = this.mCurrentProfileData!!.firstName
            // Only in edit mode can the name label be tapped to retype the name.
            mManageProfileNameTv.setThrottledOnClickListener {
                showInputNameDialog()
            }
        }
    }

    private fun showInputNameDialog() {

        MaterialDialog(requireContext(), BottomSheet(LayoutMode.WRAP_CONTENT)).show {
            cornerRadius(8f)
            title(R.string.input_name)
            // The trimmed text goes only into the label; wrapProfileData copies it into the
            // profile on save.
            input { _, text ->
                this@ManageProfileBottomDialogFragment.mManageProfileNameTv.text = text.toString().trim()
            }
            positiveButton(R.string.confirm)
            negativeButton(R.string.cancel)
        }
    }

    private fun showAgePicker() {

        val today = DateTime.now()
        val maxYear: Int = today.year
        // The year frame covers the current year and the 70 before it, 71 years in all.
        val minYear = maxYear - 70


        val dialog = MaterialDialog(requireContext()).show {
            title(R.string.select_date_of_birth)
            customView(R.layout.custom_date_time_picker)

            //找相应控件，并初始化数据
            val picker = getCustomView().mDatePicker
            picker.setSelectedYear(maxYear)
            // AgePickerConfirmAction receives the picker, this fragment and maxYear to handle the
            // confirmation.
            positiveButton(
                R.string.confirm,
                click = AgePickerConfirmAction(
                    picker,
                    this@ManageProfileBottomDialogFragment,
                    maxYear
                )
            )
            negativeButton(R.string.cancel)
        }

        // The dialog is already shown when this runs; the picker's frame, size and colours are set
        // on the live view.
        val view = dialog.getCustomView()
        //设置数据：起始日期，结束日期，初始化
        val mDatePicker = view.mDatePicker
        // change font on Android 8.0 and above
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            var typeface = resources.getFont(R.font.sf_pro_text_regular)
            mDatePicker.typeface  =  typeface
        }
        // The selected year is set again after the frame, so the selection lies in the new range.
        mDatePicker.setYearFrame(minYear,maxYear)
        mDatePicker.visibleItemCount = 3
        mDatePicker.setSelectedYear(maxYear)
        // For example, at density 2.0 this gives 18 * 2.0 + 0.5 = 36.5, truncated to 36 px.
        mDatePicker.itemTextSize = dipToPx(18f)
        mDatePicker.itemTextColor = resources.getColor(R.color.candy_dark_black)
        mDatePicker.selectedItemTextColor = resources.getColor(R.color.charcoal_grey)
    }

    private fun dipToPx(dpValue: Float): Int {
        val scale = resources.displayMetrics.density
        // Adding 0.5 before toInt, which truncates, rounds positive values to the nearest pixel:
        // 27.4 becomes 27 and 27.6 becomes 28.
        return (dpValue * scale + 0.5f).toInt()
    }

    private fun showHandPicker() {
        // Holds the item under the wheel. It starts at index 0 (left-handed), so confirming
        // without scrolling picks that item.
        val curHand = AtomicReference<String?>(handList[0])
        val dialog = MaterialDialog(requireContext()).show {
            title(R.string.select_brush_hand)
            customView(R.layout.custom_picker)
            positiveButton(R.string.confirm) {
                // The confirm button reads the same reference that the item listener below is
                // given.
                this@ManageProfileBottomDialogFragment.mHandChooseTv.text = curHand.get()
            }
            negativeButton(R.string.cancel)
        }

        val view = dialog.getCustomView()
        val mPicker = view.mPicker
        // change font on Android 8.0 and above
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            var typeface = resources.getFont(R.font.sf_pro_text_regular)
            mPicker.typeface  =  typeface
        }
        mPicker.data = handList
        mPicker.visibleItemCount = 3
        // The listener is given the reference that the confirm button reads, so scrolling changes
        // what confirm writes.
        mPicker.setOnItemSelectedListener(PickedItemListener(curHand))

    }

    private fun showGenderPicker() {
        // Starts at the first label (male); the same reference is read on confirm and given to the
        // picker's listener.
        val curGender = AtomicReference<String?>(genderList[0])
        val dialog = MaterialDialog(requireContext()).show {
            title(null, getString(R.string.select_your_gender))
            customView(R.layout.custom_picker)
            positiveButton(R.string.confirm) {
                this@ManageProfileBottomDialogFragment.mGenderChooseTv.text = curGender.get()
            }
            negativeButton(R.string.cancel)
        }

        val view = dialog.getCustomView()
        val mPicker = view.mPicker
        // change font on Android 8.0 and above
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            var typeface = resources.getFont(R.font.sf_pro_text_regular)
            mPicker.typeface  =  typeface
        }
        mPicker.data = genderList
        mPicker.visibleItemCount = 3
        mPicker.setOnItemSelectedListener(PickedItemListener(curGender))
    }

    private fun showBrushPicker() {
        // Starts at the first label (manual); the same reference is read on confirm and given to
        // the picker's listener.
        val curBrush = AtomicReference<String?>(brushList[0])

        val dialog = MaterialDialog(requireContext()).show {
            title(R.string.select_toothbrush_type)
            customView(R.layout.custom_picker)
            positiveButton(R.string.confirm) {
                this@ManageProfileBottomDialogFragment.mBrushChooseTv.text = curBrush.get()
            }
            negativeButton(R.string.cancel)
        }

        val view = dialog.getCustomView()
        val mPicker = view.mPicker
        // change font on Android 8.0 and above
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            var typeface = resources.getFont(R.font.sf_pro_text_regular)
            mPicker.typeface  =  typeface
        }
        mPicker.data = brushList
        mPicker.visibleItemCount = 3
        mPicker.setOnItemSelectedListener(PickedItemListener(curBrush))
    }

    /**
     * Has effect only if called before onViewCreated, where switchProfile reads it.
     */
    fun setCurrentProfile(profileData: ProfileData) {
        this.mCurrentProfileData = profileData
    }

    fun setOnChangeProfileListener(onChangeProfileListener: OnChangeProfileListener) {
        this.onChangeProfileListener = onChangeProfileListener
    }


    /**
     * 拍照的保存的路径
     */

    private fun showPhotoOptionsDialog() {
        val file =
            File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis() + ".jpg")
        if (!file.parentFile.exists()) file.parentFile.mkdirs()
        val imageUri = Uri.fromFile(file)

        val items = listOf (getString(R.string.photo_library), getString(R.string.take_photo))
        MaterialDialog(requireContext(), BottomSheet(LayoutMode.WRAP_CONTENT)).show {
            cornerRadius(8f)
            // With waitForPositiveButton false, PhotoOptionSelection runs as soon as an item is
            // tapped; it receives the dialog, this fragment, the labels and the target Uri.
            listItemsSingleChoice(
                items = items,
                waitForPositiveButton = false,
                selection = PhotoOptionSelection(
                    this,
                    this@ManageProfileBottomDialogFragment,
                    items,
                    imageUri
                )
            )
            negativeButton(R.string.cancel)
        }
    }


    /**
     * 初始化
     */
    private fun getTakePhoto(): TakePhoto? {
        // Built once and cached. TakePhotoInvocationHandler wraps TakePhotoImpl so the fragment's
        // invoke gets the permission check before each capture call.
        if (takePhoto == null) {
            takePhoto = TakePhotoInvocationHandler.of(this)
                .bind(TakePhotoImpl(this, this)) as TakePhoto
            // Corrects the rotation of the captured photo.
            val takePhotoOptions = TakePhotoOptions.Builder()
                .setCorrectImage(true)//纠正拍照的照片旋转角度
                .create()

            takePhoto?.setTakePhotoOptions(takePhotoOptions)

            // Square 1:1 crop using the library's own cropper.
            mCropOptions = CropOptions.Builder().setAspectX(1).setAspectY(1).setWithOwnCrop(true).create()
            //设置压缩规则
            val compressConfig = CompressConfig.Builder()
                .setMaxSize(40000)
                .setMaxPixel(200)
                .create()
            // Enables compression with the size and pixel limits built above.
            takePhoto?.onEnableCompress(compressConfig, true)
        }
        return takePhoto
    }

    /**
     * Prefers the compressed file and falls back to the original. Both branches assert the
     * original path with !!, so a result without one throws.
     */
    override fun takeSuccess(result: TResult?) {
        Timber.d("takeSuccess: ${result?.image?.compressPath}")
        Timber.d("takeSuccess: ${result?.image?.originalPath}")

        if (null != result) {
            mBitmap = if (result.image?.compressPath != null) GlideUtils.compressImage(
                File(result.image?.compressPath!!),
                result.image?.originalPath!!,
                requireContext()
            ) else GlideUtils.compressImage(
                File(result.image?.originalPath!!),
                result.image?.originalPath!!,
                requireContext()
            )

            mChangeImageIv.setImageBitmap(mBitmap)
            // After a new picture, the edit badge is shown just as for an existing URL.
            mEditImageIv.visibility = View.VISIBLE

        }
    }

    override fun takeCancel() {
        Timber.d("takeCancel")
    }

    override fun takeFail(result: TResult?, msg: String?) {
        Timber.d("takeFail")
    }

    /**
     * invokeParam is asserted non-null. On WAIT it is stored, so the call can resume once the
     * permission answer arrives.
     */
    override fun invoke(invokeParam: InvokeParam?): PermissionManager.TPermissionType {
        val type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam!!.method)
        if (PermissionManager.TPermissionType.WAIT == type) {
            this.invokeParam = invokeParam
        }
        return type
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // TakePhoto handles the camera, gallery and crop results before the base class sees them.
        getTakePhoto()?.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the parsed result and the stored invokeParam back to PermissionManager, which then
        // resumes or fails the pending call on this listener.
        PermissionManager.handlePermissionsResult(
            activity,
            PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults),
            invokeParam,
            this
        )
    }

    interface OnChangeProfileListener {
        /**
         * imageBitmap defaults to null when no new picture accompanies the profile.
         */
        fun onSaveProfile(profileData: ProfileData, imageBitmap: Bitmap? = null)
    }

}
