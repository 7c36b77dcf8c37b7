/*
 * Shows, in a bottom sheet, one profile's brushing records for a single month and lets the user
 * delete them one at a time. setCurrentData must run before the view is created, because
 * onViewCreated fetches the month's records at once using the stored year, month and profile id.
 * Tapping a row opens a confirmation dialog. A confirmed delete calls the REST service, then
 * removes the item from the local list and refreshes the adapter and the total count. The listener
 * is told only when the sheet is dismissed, and only if at least one delete succeeded.
 */
package com.dalbero.brush.hardware.ui.fragment

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.afollestad.materialdialogs.MaterialDialog
import com.dalbero.brush.base.data.protocol.BrushActivity
import com.dalbero.brush.base.ext.setThrottledOnClickListener
import com.dalbero.brush.base.ui.adapter.BaseRecyclerViewAdapter
import com.dalbero.brush.base.ui.fragment.BaseBottomSheetDialogFragment
import com.dalbero.brush.hardware.R
import com.dalbero.brush.hardware.service.impl.HardwareRestServiceImpl
import com.dalbero.brush.hardware.ui.adapter.DeleteRecordAdapter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.dialog_delete_activity.*
import org.joda.time.DateTime
import timber.log.Timber

class DeleteRecordBottomSheetDialogFragment : BaseBottomSheetDialogFragment() {

    /**
     * Set after any successful delete and never cleared, so onDismiss notifies the listener once,
     * however many records were removed.
     */
    private var isDelete = false

    private var onDeleteActivityListener: OnDeleteActivityListener? = null

    private lateinit var mDeleteRecordAdapter: DeleteRecordAdapter

    /**
     * Null until the month fetch succeeds; before that, onDeleteRecord leaves the list and the
     * count untouched.
     */
    private var recordList: MutableList<BrushActivity>? = null

    private var mProfileId: String = ""
    /**
     * Month is 1-based, as Joda's DateTime constructor expects; the default 0 is outside that
     * range, so setCurrentData has to supply both values.
     */
    private var mYear: Int = 0
    private var mMonth: Int = 0

    private val hardwareRestService = HardwareRestServiceImpl()


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        return inflater.inflate(R.layout.dialog_delete_activity, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initRecyclerView()

        mCancelIv.setThrottledOnClickListener {
            dismiss()
        }

        // The fetch starts as soon as the view exists, so it uses whatever setCurrentData stored
        // beforehand.
        getMonthRecords()

        super.onViewCreated(view, savedInstanceState)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (isDelete) {
            Timber.d("onDeleteActivityListener: isDelete")
            onDeleteActivityListener?.onDeleteSuccess()
        }
    }

    private fun initRecyclerView() {
        mMonthRecordRv.layoutManager = LinearLayoutManager(requireContext())
        mDeleteRecordAdapter = DeleteRecordAdapter(requireContext())
        mMonthRecordRv.adapter = mDeleteRecordAdapter

        mDeleteRecordAdapter.setOnItemClickListener(object :
            BaseRecyclerViewAdapter.OnItemClickListener<BrushActivity> {
            override fun onItemClick(item: BrushActivity, position: Int) {
                showDeleteAlertDialog(item)
            }
        })
    }

    private fun showDeleteAlertDialog(item: BrushActivity) {
        // The label is passed through Html.fromHtml so the font tag renders the destructive action
        // in red rather than showing as text.
        val yesText = "<font color='#FF3B30'>${getString(R.string.delete)}</font>"
        MaterialDialog(requireContext()).show {
            title(text = getString(R.string.delete_activity_title))
            message(text = getString(R.string.delete_activity_message))
            positiveButton(text = Html.fromHtml(yesText)) {
                deleteBrushActivity(item)
            }
            negativeButton(R.string.cancel)
        }
    }

    private fun deleteBrushActivity(item: BrushActivity) {
        // The request runs on the IO scheduler, and the result is handled on the main thread,
        // where the views and the adapter are updated.
        mLoadingDialog.showLoading()
        val disposable =
            hardwareRestService.deleteRecord(item.deviceId, item.createTime)
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe({
                    // Only the success path sets the flag, so a failed delete leaves the list
                    // unchanged and does not notify the listener on dismiss.
                    isDelete = true
                    mLoadingDialog.hideLoading()
                    onDeleteRecord(item)
                }, {
                    Timber.d(it)
                    mLoadingDialog.hideLoading()
                }, {

                })
        compositeDisposable.add(disposable)
    }

    private fun onDeleteRecord(item: BrushActivity) {
        Timber.d("onDeleteRecord: ${item.deviceId}, ${item.createTime}")
        // remove drops the first element equal to item, and the count is recomputed from the
        // remaining size, so it stays in step with the list.
        recordList?.let { records ->
            records.remove(item)
            mDeleteRecordAdapter.setData(records)
            mTotalBrushTv.text =
                getString(R.string.month_total_brush, records.size)
        }
    }

    @SuppressLint("CheckResult")
    private fun getMonthRecords() {
        mLoadingDialog.showLoading()
        // Specify month start date and end date
        val startTime = DateTime(mYear, mMonth, 1, 0, 0, 0, 0)
            .dayOfMonth()
            .withMinimumValue()
            .withTimeAtStartOfDay()

        // withMaximumValue moves only the day field, so the 23:59:59 set here stays as the
        // end-of-day time.
        val endTime = DateTime(mYear, mMonth, 1, 23, 59, 59, 0)
            .dayOfMonth()
            .withMaximumValue()

        val disposable =
            hardwareRestService.getProfileRecordList(mProfileId, startTime, endTime)
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe({
                    mLoadingDialog.hideLoading()
                    onGetRecordList(it)
                }, {
                    Timber.d(it)
                    mLoadingDialog.hideLoading()
                    // A failed fetch leaves recordList null and the total hidden, and shows a
                    // generic error dialog.
                    MaterialDialog(requireContext()).show {
                        title(R.string.error_generic_title)
                        message(R.string.error_generic_message)
                        positiveButton(R.string.confirm)
                    }
                }, {

                })
        compositeDisposable.add(disposable)
    }

    private fun onGetRecordList(list: List<BrushActivity>) {
        // A mutable copy is kept so that later deletes can remove entries locally without fetching
        // the month again.
        recordList = list.toMutableList()
        mDeleteRecordAdapter.setData(recordList!!)
        mTotalBrushTv.text = getString(R.string.month_total_brush, list.size)
        mTotalBrushTv.visibility = View.VISIBLE
    }


    /**
     * The values are only stored; nothing is reloaded, so calling this after the view exists has
     * no effect on the current list.
     */
    fun setCurrentData(year: Int, month: Int, profileId: String) {
        mYear = year
        mMonth = month
        mProfileId = profileId
        Timber.d("setCurrentData: $year, $month, $profileId")
    }


    fun setOnDeleteActivityListener(onDeleteActivityListener: OnDeleteActivityListener) {
        this.onDeleteActivityListener = onDeleteActivityListener
    }


    companion object {
        fun newInstance() = DeleteRecordBottomSheetDialogFragment()
    }

    /**
     * Implemented by the caller to refresh its own data after the sheet closes, once records have
     * been deleted.
     */
    interface OnDeleteActivityListener {
        fun onDeleteSuccess()
    }
}
