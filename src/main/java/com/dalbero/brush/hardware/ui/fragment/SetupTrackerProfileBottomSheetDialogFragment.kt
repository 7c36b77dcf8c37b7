/*
 * Shows one sensor's tracker style and linked owner profile in a bottom sheet, and lets the user
 * change the style, link an owner (an existing profile or a newly created one) or unlink the
 * owner. The caller passes a SensorProfileData through setCurrentData, which onViewCreated then
 * draws through setUpSensorView and setUpProfileView. Child bottom sheets report back through the
 * three listener interfaces this class implements, and those callbacks start the server calls.
 * Each call runs on the io scheduler, delivers on the main thread, wraps a loading dialog and is
 * added to compositeDisposable. On success the local SensorProfileData is changed in place and the
 * affected views are redrawn.
 */
package com.dalbero.brush.hardware.ui.fragment

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.graphics.Bitmap
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.list.customListAdapter
import com.dalbero.brush.base.data.protocol.ChooseSensorStyleData
import com.dalbero.brush.base.data.protocol.ProfileData
import com.dalbero.brush.base.data.protocol.TagSeries
import com.dalbero.brush.base.ext.getDisplayName
import com.dalbero.brush.base.ext.loadNetworkUrl
import com.dalbero.brush.base.ext.loadTrackerStyle
import com.dalbero.brush.base.ext.setThrottledOnClickListener
import com.dalbero.brush.base.ui.adapter.BaseRecyclerViewAdapter
import com.dalbero.brush.base.ui.fragment.BaseBottomSheetDialogFragment
import com.dalbero.brush.base.utils.DeviceUtils
import com.dalbero.brush.hardware.R
import com.dalbero.brush.hardware.data.protocol.ChooseProfileData
import com.dalbero.brush.hardware.data.protocol.SensorProfileData
import com.dalbero.brush.hardware.service.impl.HardwareRestServiceImpl
import com.dalbero.brush.hardware.ui.adapter.ChooseOwnerAdapter
import com.dalbero.brush.provider.cache.GlobalCache

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.schedulers.Schedulers

import java.io.ByteArrayOutputStream

import kotlinx.android.synthetic.main.dialog_setup_tracker_profile.view.*

import timber.log.Timber

class SetupTrackerProfileBottomSheetDialogFragment : BaseBottomSheetDialogFragment(), ChangeStyleBottomSheetDialogFragment.OnChangeStyleListener, ManageProfileBottomDialogFragment.OnChangeProfileListener, SetOwnerConfirmationBottomSheetDialogFragment.OnConfirmChooseOwnerListener{

    /**
     * Created in onCreateView and reused every time the owner chooser opens; initAdapterData
     * refills it before each use.
     */
    private lateinit var mAdapter:ChooseOwnerAdapter
    private var mOnClickListener:DialogInterface.OnDismissListener? = null
    /**
     * Stays null until setCurrentData is called; changing the style, unlinking and confirming an
     * owner all dereference it with !!, so they need it set.
     */
    private var mSensorProfileData:SensorProfileData? = null

    private val hardwareRestService = HardwareRestServiceImpl()

    companion object{
        fun newInstance(): SetupTrackerProfileBottomSheetDialogFragment {
            return SetupTrackerProfileBottomSheetDialogFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The base view super returns is discarded; this fragment's own layout is inflated and
        // returned instead.
        super.onCreateView(inflater, container, savedInstanceState)
        val rootView = inflater.inflate(R.layout.dialog_setup_tracker_profile, container, false)

        mAdapter = ChooseOwnerAdapter(requireContext())

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // view is non-null here because onCreateView has already returned the inflated root.
        this.view!!.mCancelIv.setThrottledOnClickListener {
            dismiss()
        }

        this.view!!.mChangeStyleTv.setThrottledOnClickListener {
            changeSensorStyle()
        }

        // Both draws read mSensorProfileData, so setCurrentData must run before the view is
        // created; setting it later does not redraw.
        setUpSensorView()
        setUpProfileView()

        super.onViewCreated(view, savedInstanceState)
    }

    private fun setUpProfileView(){
        // A null profile shows the "none" name, the default avatar and the link action; otherwise
        // the unlink action is shown and the profile's name is used.
        if (mSensorProfileData?.profileData == null){
            view!!.mOwnerNameTv.text = getString(R.string.none)

            view!!.mUnLinkTv.visibility = View.GONE
            view!!.mLinkTv.visibility = View.VISIBLE

            view!!.mOwnerProfileIv.setImageResource(R.drawable.icon_default_user_blue)
        }
        else{
            view!!.mUnLinkTv.visibility = View.VISIBLE
            view!!.mLinkTv.visibility = View.GONE

            mSensorProfileData?.profileData?.let { data->
                view!!.mOwnerNameTv.text = data.firstName
                // With an empty URL the image view is left as it is, not reset to the default
                // avatar.
                if (data.profileImageUrl.isNotEmpty()){
                    view!!.mOwnerProfileIv.loadNetworkUrl(data.profileImageUrl)
                }
            }
        }

        // Listeners are set on every call, so each redraw replaces the previous handlers instead
        // of stacking them.
        view!!.mLinkTv.setThrottledOnClickListener {
            chooseOwner()
        }

        view!!.mUnLinkTv.setThrottledOnClickListener {
            unLinkProfile()
        }
    }

    private fun unLinkProfile(){
        // The unlink label is wrapped in an HTML font tag and passed through Html.fromHtml so the
        // positive button shows in that color.
        val highlight = "<font color='#FF3B30'>" + getString(R.string.unlink) + "</font>"

        MaterialDialog(requireContext()).show {
            title(R.string.unlink_title)
            message(R.string.unlink_message)
            // The unbind request is sent only if the user confirms; cancel just closes the dialog.
            positiveButton(text = Html.fromHtml(highlight)){
                unLinkProfileServerCall()
            }
            negativeButton(R.string.cancel)
        }
    }

    private fun setUpSensorView(){
        // When no data has been set, the style text and image keep their layout defaults.
        mSensorProfileData?.let {
            it.sensorData?.let {sensorData ->
                view!!.mTrackerStyleTv.text = sensorData.getDisplayName()
                view!!.mTrackerStyleIv.loadTrackerStyle(sensorData.style)
            }
        }
    }

    /**
     * Only stores the reference; the view is not redrawn here.
     */
    fun setCurrentData(sensorProfileData: SensorProfileData){
        this.mSensorProfileData = sensorProfileData
    }

    private fun changeSensorStyle() {
        val fragment = ChangeStyleBottomSheetDialogFragment.newInstance()
        // The child sheet is configured and given this fragment as listener right after show();
        // the saved choice comes back through onSaveStyle.
        fragment.show(childFragmentManager, "changeSensorStyle")
        fragment.setCurrentStyle(ChooseSensorStyleData(mSensorProfileData!!.sensorData.style))
        // Pro styles are offered only when the sensor's tag series is PRO.
        fragment.setEnablePro(mSensorProfileData!!.sensorData.tagSeries == TagSeries.PRO)
        fragment.setOnChangeStyleListener(this)
    }

    private fun changeStyle(chooseSensorStyleData:ChooseSensorStyleData){
        mLoadingDialog.showLoading()

        // subscribeOn makes the request run on the io scheduler, and observeOn delivers the result
        // on the main thread regardless of their order in the chain.
        val observable = hardwareRestService.updateTagStyle(mSensorProfileData!!.sensorData.id, chooseSensorStyleData.tagStyle)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
                mLoadingDialog.hideLoading()

                // The local style changes only after the server accepts it, so the view never
                // shows a style the server rejected; on error the old style stays and the failure
                // is only logged.
                mSensorProfileData?.sensorData?.style = chooseSensorStyleData.tagStyle
                setUpSensorView()
            }, {
                Timber.d(it)
                mLoadingDialog.hideLoading()
            }, {})
        compositeDisposable.add(observable)
    }

    private fun initAdapterData() {
        // Builds one row per cached profile plus a final empty ChooseProfileData; for example, two
        // cached profiles give three rows, the last one meaning "add profile". A null cache gives
        // only that add row.
        val dataList = mutableListOf<ChooseProfileData>()
        GlobalCache.getCacheProfileList()?.forEach {
            dataList.add(ChooseProfileData(it))
        }

        dataList.add(ChooseProfileData())
        mAdapter.setData(dataList)
    }

    private fun chooseOwner(){
        initAdapterData()

        // The dialog is kept so the item click handler can dismiss it before opening the next
        // sheet.
        val dialog = MaterialDialog(requireContext(), BottomSheet(LayoutMode.WRAP_CONTENT)).show {
            cornerRadius(8f)
            customListAdapter(adapter = mAdapter, layoutManager = LinearLayoutManager(requireContext()))
            negativeButton(R.string.cancel)
        }

        // The listener is replaced each time the chooser opens, so only the newest dialog
        // reference is used.
        mAdapter.setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener<ChooseProfileData> {
            override fun onItemClick(item: ChooseProfileData, position: Int) {
                Timber.d("onItemClick: $item, $position")
                dialog.dismiss()

                // A null profile can only be the trailing row added by initAdapterData.
                if (item.profileData == null){
                    //add profile
                    addProfile()
                }
                else{
                    showSetOwnerConfirmation(item.profileData!!)
                }
            }
        })
    }

    /**
     * The new profile comes back through onSaveProfile once the user saves it.
     */
    private fun addProfile(){
        val fragment = ManageProfileBottomDialogFragment.newInstance()
        fragment.show(childFragmentManager, "ManageProfileBottomDialogFragment")
        fragment.setOnChangeProfileListener(this)
    }

    private fun showSetOwnerConfirmation(profileData: ProfileData){
        val fragment = SetOwnerConfirmationBottomSheetDialogFragment.newInstance()
        fragment.show(childFragmentManager, "SetOwnerConfirmationBottomDialogFragment")
        fragment.setCurrentProfile(profileData)
        // Both the chosen profile and this sensor go to the confirmation sheet; the link is
        // applied here only when it calls onConfirmChooseOwner.
        fragment.setCurrentSensor(mSensorProfileData!!.sensorData)
        fragment.setOnConfirmLinkListener(this)
    }

    override fun onSaveStyle(chooseSensorStyleData: ChooseSensorStyleData) {
        changeStyle(chooseSensorStyleData)
    }

    override fun onSaveProfile(profileData: ProfileData, imageBitmap: Bitmap?) {
        // A profile without a first name is rejected with an error dialog, and no request is made.
        if (profileData.firstName.isEmpty()){
            MaterialDialog(requireContext()).show {
                title(R.string.error_generic_title)
                message(R.string.save_profile_error)
                positiveButton(R.string.confirm)
            }
        }
        else{
            if (imageBitmap != null){
                Timber.d("onSave: imageBitmap exist, upload first")
                val bStream = ByteArrayOutputStream()
                // The bitmap is compressed to JPEG at quality 100, and its bytes are turned into a
                // string by DeviceUtils.bytesToHex for uploadImage.
                imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bStream)
                val btArray = bStream.toByteArray()

                val strImage = DeviceUtils.bytesToHex(btArray)

                addProfileWithImageServerCall(profileData, strImage)
            }
            else{
                Timber.d("onSave: no image, save profile only")
                addProfileServerCall(profileData)
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun unLinkProfileServerCall(){
        mLoadingDialog.showLoading()
        // The unbind request is keyed by sensor id; on error the loading dialog is hidden, the
        // failure is logged and the view keeps showing the owner.
        val observable = hardwareRestService.deleteBind(mSensorProfileData!!.sensorData.id)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
                mLoadingDialog.hideLoading()

                // Clearing the profile and redrawing switches the view back to the "none" owner
                // with the link action visible.
                mSensorProfileData!!.profileData = null
                setUpProfileView()
            }, {
                Timber.d(it)
                mLoadingDialog.hideLoading()
            }, {})
        compositeDisposable.add(observable)
    }

    @SuppressLint("CheckResult")
    private fun addProfileServerCall(profileData: ProfileData){
        mLoadingDialog.showLoading()

        val observable = hardwareRestService.addProfile(profileData)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
                mLoadingDialog.hideLoading()

                // The profile returned by the server, not the one sent, goes on to the owner
                // confirmation.
                onAddSuccess(it)
            }, {
                Timber.d(it)
                mLoadingDialog.hideLoading()
                MaterialDialog(requireContext()).show {
                    title(R.string.error_generic_title)
                    message(R.string.save_profile_error)
                    positiveButton(R.string.confirm)
                }
            }, {})

        compositeDisposable.add(observable)
    }

    @SuppressLint("CheckResult")
    private fun addProfileWithImageServerCall(profileData: ProfileData, imageHexString: String){
        mLoadingDialog.showLoading()

        val observable = hardwareRestService.uploadImage(imageHexString)
            .flatMap {
                profileData.profileImageUrl = it
                hardwareRestService.addProfile(profileData)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
                mLoadingDialog.hideLoading()

                onAddSuccess(it)
            }, {
                Timber.d(it)
                mLoadingDialog.hideLoading()
                MaterialDialog(requireContext()).show {
                    title(R.string.error_generic_title)
                    message(R.string.save_profile_error)
                    positiveButton(R.string.confirm)
                }
            }, {})

        compositeDisposable.add(observable)
    }

    private fun onAddSuccess(profileData: ProfileData) {
        Timber.d("onAddSuccess")
        // Rebuilds the chooser rows from GlobalCache, then asks the user to confirm the new
        // profile as this sensor's owner.
        initAdapterData()
        showSetOwnerConfirmation(profileData)
    }

    override fun onConfirmChooseOwner(profileData: ProfileData) {
        // Updates the local model and the owner views directly instead of calling
        // setUpProfileView; an empty URL resets the avatar to the default.
        mSensorProfileData!!.profileData = profileData

        if (profileData.profileImageUrl.isNotEmpty()){
            view!!.mOwnerProfileIv.loadNetworkUrl(profileData.profileImageUrl)
        }
        else{
            view!!.mOwnerProfileIv.setImageResource(R.drawable.icon_default_user_blue)
        }

        // An empty first name leaves the previously shown name text in place.
        if (profileData.firstName.isNotEmpty()){
            view!!.mOwnerNameTv.text = profileData.firstName
        }

        view!!.mLinkTv.visibility = View.GONE
        view!!.mUnLinkTv.visibility = View.VISIBLE
    }

    /**
     * Stored listener is forwarded every dismissal of this sheet; null removes it.
     */
    fun setOnDismissListener(listener: DialogInterface.OnDismissListener?){
        this.mOnClickListener = listener
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        // The caller is notified only after the base class has handled the dismissal.
        mOnClickListener?.onDismiss(dialog)
    }
}

private object IgnoreCompletion : Action {
    override fun run() {
    }
}
