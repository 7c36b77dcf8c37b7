/*
 * A bottom sheet for editing a brushing goal: brushes per period, average brushing time in
 * seconds, and a reward that is a money allowance, a custom text reward, or none. The caller
 * passes a ProfileGoal with setProfileGoal. onViewCreated copies that goal into the m-prefixed
 * working fields through switchGoal. Each wheel picker, the child custom-reward sheet and the
 * "none" row change those fields and then call setView to redraw. Save writes the fields back into
 * the same ProfileGoal object, hands it to OnSaveGoalListener and dismisses; choosing an allowance
 * clears the custom reward, and a non-empty custom reward sets the allowance to 0.
 */
package com.dalbero.brush.app.ui.fragment

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.aigestudio.wheelpicker.WheelPicker
import com.dalbero.brush.R
import com.dalbero.brush.base.data.protocol.ProfileGoal
import com.dalbero.brush.base.ext.setThrottledOnClickListener
import com.dalbero.brush.base.ui.fragment.BaseBottomSheetDialogFragment
import com.dalbero.brush.base.widgets.PickedItemListener
import java.util.concurrent.atomic.AtomicReference

/**
 * Implements the child sheet's listener so that a custom reward saved there comes back through
 * onSaveCustomReward.
 */
class ManageGoalBottomSheetDialogFragment : BaseBottomSheetDialogFragment(),
    SetCustomRewardBottomSheetDialogFragment.OnSaveCustomRewardListener {

    companion object {
        fun newInstance(): ManageGoalBottomSheetDialogFragment {
            return ManageGoalBottomSheetDialogFragment()
        }
    }

    /**
     * Called only from the save button, and only when mProfileGoalData is non-null.
     */
    internal var onSaveGoalListener: OnSaveGoalListener? = null

    interface OnSaveGoalListener {
        fun onSaveGoal(profileGoal: ProfileGoal)
    }

    /**
     * Picker labels are kept as strings. A confirmed choice is turned back into a number with
     * toInt. These lists are filled in onCreateView, so no picker can open before that.
     */
    private lateinit var brushCountList: MutableList<String>
    private lateinit var brushDurationList: MutableList<String>
    private lateinit var allowanceList: MutableList<String>

    /**
     * These defaults stay when no goal was set. 14 and 120 are the items the count and duration
     * pickers fall back to when they open.
     */
    private var mBrushCount: Int = 14
    private var mBrushDuration: Int = 120
    private var mAllowance: Int = 0
    private var mCustomReward: String = ""

    /**
     * While this is null, the save button does nothing and the defaults above are shown.
     */
    internal var mProfileGoalData: ProfileGoal? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)

        val fragmentView = inflater.inflate(
                R.layout.dialog_manage_goal,
                container,
                false
        )

        // The lists are rebuilt each time the view is created, so their contents never depend on
        // saved state.
        initList()

        return fragmentView
    }

    private fun initList(){
        brushCountList = mutableListOf()

        // 28 entries, "1" through "28"; index 13 is "14".
        for (i in 1..28) {
            brushCountList.add(
                    i.toString()
            )
        }

        // 20 entries: 30, 40 … 220. Index 9 is "120".
        brushDurationList = mutableListOf()

        (30..220 step 10).forEach {
            brushDurationList.add(
                    it.toString()
            )
        }

        allowanceList = mutableListOf()

        // 60 entries: 5, 10 … 300. 0 is not among them, and index 8 is "45".
        for (i in 5..300 step 5) {
            allowanceList.add(
                    i.toString()
            )
        }

    }

    private fun showBrushCountPicker() {
        // The current value is looked up by its string form. If it is not in the list, the picker
        // opens on index 13, which is "14".
        val start = brushCountList.indexOf(mBrushCount.toString()).takeIf { it >= 0 } ?: 13
        // Shared by the wheel's selection listener and the confirm callback. It starts at the item
        // shown, so confirming without scrolling keeps that item.
        val result = AtomicReference<String?>(brushCountList[start])

        MaterialDialog(requireContext()).show {
            title(text = getString(R.string.input_brush_count_goal))
            customView(R.layout.custom_picker)
            positiveButton(R.string.confirm) {
                // Runs only on confirm. Cancel leaves mBrushCount unchanged.
                mBrushCount = result.get()!!.toInt()

                setView()
            }
            negativeButton(R.string.cancel)
        }.getCustomView().findViewById<WheelPicker>(R.id.mPicker).run {
            // Resources.getFont needs API 26. On older devices the wheel keeps its default
            // typeface.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                typeface = this@ManageGoalBottomSheetDialogFragment.resources.getFont(R.font.sf_pro_text_regular)
            }

            data = brushCountList
            selectedItemPosition = start // the item the result starts with
            visibleItemCount = 5

            setOnItemSelectedListener(PickedItemListener(result))
        }
    }

    private fun showBrushDurationPicker() {
        // A duration that is not a multiple of 10 within 30..220 opens the picker on index 9,
        // "120".
        val start = brushDurationList.indexOf(mBrushDuration.toString()).takeIf { it >= 0 } ?: 9
        val result = AtomicReference<String?>(brushDurationList[start])

        MaterialDialog(requireContext()).show {
            title(text = getString(R.string.input_brush_duration_goal))
            customView(R.layout.custom_picker_sec)
            positiveButton(R.string.confirm) {
                mBrushDuration = result.get()!!.toInt()

                setView()
            }
            negativeButton(R.string.cancel)
        }.getCustomView().findViewById<WheelPicker>(R.id.mPicker).run {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                typeface = this@ManageGoalBottomSheetDialogFragment.resources.getFont(R.font.sf_pro_text_regular)
            }

            data = brushDurationList
            selectedItemPosition = start // the item the result starts with
            visibleItemCount = 5

            setOnItemSelectedListener(PickedItemListener(result))
        }
    }

    private fun showAllowancePicker() {
        // Allowance 0 is never in the list, so a goal with no allowance opens this picker on index
        // 8, "45".
        val start = allowanceList.indexOf(mAllowance.toString()).takeIf { it >= 0 } ?: 8
        val result = AtomicReference<String?>(allowanceList[start])

        MaterialDialog(requireContext()).show {
            title(text = getString(R.string.input_allowance))
            customView(R.layout.custom_picker_money)
            positiveButton(R.string.confirm) {
                mAllowance = result.get()!!.toInt()

                // Values from this picker run from 5 to 300, so confirming here always clears the
                // custom reward.
                if (mAllowance != 0) {
                    mCustomReward = ""
                }

                setView()
            }
            negativeButton(R.string.cancel)
        }.getCustomView().findViewById<WheelPicker>(R.id.mPicker).run {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                typeface = this@ManageGoalBottomSheetDialogFragment.resources.getFont(R.font.sf_pro_text_regular)
            }

            data = allowanceList
            selectedItemPosition = start // the item the result starts with
            visibleItemCount = 5

            setOnItemSelectedListener(PickedItemListener(result))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.mCancelIv).setThrottledOnClickListener {
            dismiss()
        }

        requireView().findViewById<TextView>(R.id.mSaveBtnTv).setThrottledOnClickListener {
            // The caller's ProfileGoal instance is changed in place before it is passed to the
            // listener.
            mProfileGoalData?.let {
                it.allowance = mAllowance
                it.customGoal = mCustomReward
                it.count = mBrushCount
                it.avgDuration = mBrushDuration

                onSaveGoalListener?.onSaveGoal(it)

                dismiss()
            }
        }

        requireView().findViewById<RelativeLayout>(R.id.mBrushCountContainer)
                .setThrottledOnClickListener {
                    showBrushCountPicker()
                }

        requireView().findViewById<RelativeLayout>(R.id.mBrushDurationContainer)
                .setThrottledOnClickListener {
                    showBrushDurationPicker()
                }

        requireView().findViewById<RelativeLayout>(R.id.mCustomRewardContainer)
                .setThrottledOnClickListener {
                    showSetCustomReward()
                }

        requireView().findViewById<RelativeLayout>(R.id.mAllowanceContainer)
                .setThrottledOnClickListener {
                    showAllowancePicker()
                }

        requireView().findViewById<RelativeLayout>(R.id.mNoneContainer)
                .setThrottledOnClickListener {
                    // The "none" row clears both reward kinds, which makes setView show only the
                    // none check mark.
                    mAllowance = 0
                    mCustomReward = ""

                    setView()
                }

        // Loads the goal and draws it after every click handler is attached.
        switchGoal()

        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Opens the child sheet as a child fragment. It is given the current reward text and this
     * fragment as its save callback.
     */
    private fun showSetCustomReward(){
        val setCustomRewardBottomSheetDialogFragment =
            SetCustomRewardBottomSheetDialogFragment.newInstance()


        setCustomRewardBottomSheetDialogFragment.show(
            childFragmentManager,
            "SetCustomRewardBottomSheetDialogFragment"
        )
        // These two calls come right after show on the same instance, so the child is set up with
        // the values current when it opened.
        setCustomRewardBottomSheetDialogFragment.setCustomReward(mCustomReward)

        setCustomRewardBottomSheetDialogFragment.setOnSaveCustomRewardListener(this)
    }

    /**
     * With no goal set, the fields keep their defaults or earlier picks, and the view is still
     * drawn.
     */
    private fun switchGoal() {
        mProfileGoalData?.let {
            mBrushCount = it.count
            mBrushDuration = it.avgDuration
            mAllowance = it.allowance
            mCustomReward = it.customGoal
        }

        setView()
    }

    /**
     * Draws every label and check mark from the working fields alone. Each change calls it, so the
     * screen follows the fields.
     */
    private fun setView() {
        requireView().findViewById<TextView>(R.id.mBrushingCountTv).text =
                mBrushCount.toString()

        requireView().findViewById<TextView>(R.id.mBrushingDurationTv).text =
                mBrushDuration.toString() + getString(R.string.sec_short)

        requireView().findViewById<TextView>(R.id.mAllowanceTv).text =
                getString(R.string.money_short) + mAllowance

        requireView().findViewById<TextView>(R.id.mCustomRewardContentTv).text =
            if(mCustomReward.isNotEmpty()) mCustomReward else getString(R.string.empty)


        // Only one of the three check marks is ever visible. Allowance is tested before the custom
        // reward: a loaded goal with allowance 10 and a non-empty custom reward shows only the
        // allowance check.
        if(mAllowance == 0 && mCustomReward.isEmpty()){
            requireView().findViewById<ImageView>(R.id.mNoneCheckIv).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.mAllowanceCheckIv).visibility = View.INVISIBLE
            requireView().findViewById<ImageView>(R.id.mCustomRewardIv).visibility = View.INVISIBLE
        } else if (mAllowance != 0) {


            requireView().findViewById<ImageView>(R.id.mNoneCheckIv).visibility = View.INVISIBLE
            requireView().findViewById<ImageView>(R.id.mAllowanceCheckIv).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.mCustomRewardIv).visibility = View.INVISIBLE

        } else {
            requireView().findViewById<ImageView>(R.id.mNoneCheckIv).visibility = View.INVISIBLE
            requireView().findViewById<ImageView>(R.id.mAllowanceCheckIv).visibility = View.INVISIBLE
            requireView().findViewById<ImageView>(R.id.mCustomRewardIv).visibility = View.VISIBLE

        }
    }

    /**
     * Read only in onViewCreated through switchGoal, so it has to be called before the view is
     * created. A later call does not redraw.
     */
    fun setProfileGoal(profileGoal: ProfileGoal) {
        mProfileGoalData = profileGoal
    }

    fun setOnSaveGoalListener(onSaveGoalListener: OnSaveGoalListener) {
        this.onSaveGoalListener = onSaveGoalListener
    }

    /**
     * An empty reward text leaves the allowance as it is. Any non-empty text sets the allowance to
     * 0, so the custom reward check is shown.
     */
    override fun onSaveCustomReward(customReward: String) {
        mCustomReward = customReward
        if(customReward != ""){
            mAllowance = 0
        }
        setView()
    }
}
