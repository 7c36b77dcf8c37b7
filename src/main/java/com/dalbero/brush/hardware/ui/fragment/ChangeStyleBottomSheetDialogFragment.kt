/*
 * Shows a bottom sheet where the user picks a tracker style from two four-column grids, one for
 * normal styles and one for pro styles, and then saves it. The caller passes the current style and
 * the pro flag through setters before the view is created. onViewCreated builds both grids and
 * marks the current style as selected. Each tap goes through chooseStyle, which keeps one
 * selection across both lists, refreshes the preview and enables or disables Save. Save hands
 * mCurrentStyleData to the listener and closes the sheet.
 */
package com.dalbero.brush.hardware.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalbero.brush.base.data.protocol.ChooseSensorStyleData
import com.dalbero.brush.base.data.protocol.TagStyle
import com.dalbero.brush.base.ext.getDisplayName
import com.dalbero.brush.base.ext.isProStyle
import com.dalbero.brush.base.ext.loadTrackerStyle
import com.dalbero.brush.base.ext.setThrottledOnClickListener
import com.dalbero.brush.base.ui.adapter.BaseRecyclerViewAdapter
import com.dalbero.brush.base.ui.fragment.BaseBottomSheetDialogFragment
import com.dalbero.brush.hardware.R
import com.dalbero.brush.hardware.ui.adapter.ChooseStyleAdapter

// 切换追踪器样式对话框
class ChangeStyleBottomSheetDialogFragment : BaseBottomSheetDialogFragment() {
    
    companion object {
        /**
         * The instance has no arguments, so the current style, the pro flag and the listener must
         * be set on it through the setters below.
         */
        fun newInstance(): ChangeStyleBottomSheetDialogFragment {
            return ChangeStyleBottomSheetDialogFragment()
        }
    }
    
    
    
    /**
     * Both adapters share one selection state, because chooseStyle clears the items in both lists
     * before it marks the tapped one.
     */
    private lateinit var mChooseStyleAdapter: ChooseStyleAdapter
    private lateinit var mChooseProStyleAdapter: ChooseStyleAdapter
    
    /**
     * Stays null until setCurrentStyle is called or a grid item is tapped. The Save handler
     * dereferences it with !!, so it must be non-null when Save is tapped.
     */
    private var mCurrentStyleData :ChooseSensorStyleData? = null
    /**
     * Defaults to true. When it is false, picking a pro style dims Save, makes it unclickable and
     * shows the reserved notice.
     */
    private var mIsProStyleEnabled :Boolean = true
    
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.dialog_change_tracker_style, container, false)
    }
    
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Must run before the selection code below, because both adapters are lateinit and reading
        // them earlier throws.
        initRecyclerView()
        
        // 取消
        requireView().findViewById<ImageView>(R.id.mCancelIv).setThrottledOnClickListener {
            dismiss()
        }
        
        // 保存
        requireView().findViewById<TextView>(R.id.mSaveBtnTv).setThrottledOnClickListener {
            onChangeStyleListener?.onSaveStyle(mCurrentStyleData!!)
            dismiss()
        }
        // 展示当前样式
        switchStyle()
        // Items are matched by tagStyle because each list holds fresh ChooseSensorStyleData
        // objects built from TagStyle.values(), not the instance passed in. A current FOOTBALL or
        // SOCCER style that is not pro matches nothing in either list.
        mCurrentStyleData?.let {
            mChooseStyleAdapter.dataList.forEach { item ->
                if (item.tagStyle == it.tagStyle) {
                    item.isSelect = true
                }
            }
            mChooseStyleAdapter.notifyDataSetChanged()
            // Pro items are marked only when pro is enabled. The Save gating in chooseStyle is not
            // applied when the sheet opens.
            if(mIsProStyleEnabled){
                mChooseProStyleAdapter.dataList.forEach { item ->
                    if (item.tagStyle == it.tagStyle) {
                        item.isSelect = true
                    }
                }
                mChooseProStyleAdapter.notifyDataSetChanged()
            }
            if (it.tagStyle.isProStyle()) {
               requireView().findViewById<ImageView>(R.id.mProIv).visibility = View.VISIBLE
            } else {
                requireView().findViewById<ImageView>(R.id.mProIv).visibility = View.GONE
            }
        }
        super.onViewCreated(view, savedInstanceState)
    }
    
    private fun initRecyclerView() {
        setUpNornmalRv()
        setUpProRv()
    }
    
    private fun setUpNornmalRv(){
        requireView().findViewById<RecyclerView>(R.id.mChooseStyleRv).layoutManager =
            GridLayoutManager(requireContext(), 4)
        mChooseStyleAdapter = ChooseStyleAdapter(requireContext()).apply {
            requireView().findViewById<RecyclerView>(R.id.mChooseStyleRv).adapter = this
            // Takes every TagStyle in declaration order, minus FOOTBALL, SOCCER and all pro
            // styles.
            val styleList = TagStyle.values().map { ChooseSensorStyleData(it) } .filter {
                it.tagStyle != TagStyle.FOOTBALL && it.tagStyle != TagStyle.SOCCER
            } .filter {
                !it.tagStyle.isProStyle()
            }
            
            setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener<ChooseSensorStyleData> {
                override fun onItemClick(item: ChooseSensorStyleData, position: Int) {
                    chooseStyle(item)
                }
                
            })
            setData(styleList.toMutableList())
            
        }
    }
    private fun setUpProRv(){
        requireView().findViewById<RecyclerView>(R.id.mChooseProStyleRv).layoutManager =
            GridLayoutManager(requireContext(), 4)
        mChooseProStyleAdapter = ChooseStyleAdapter(requireContext()).apply {
            requireView().findViewById<RecyclerView>(R.id.mChooseProStyleRv).adapter = this
            // Only the pro filter applies here, so FOOTBALL or SOCCER would appear in this grid if
            // isProStyle returned true for them.
            val styleList = TagStyle.values().map { ChooseSensorStyleData(it) } .filter {
                it.tagStyle.isProStyle()
            }
            setData(styleList.toMutableList())
            setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener<ChooseSensorStyleData> {
                override fun onItemClick(item: ChooseSensorStyleData, position: Int) {
                    chooseStyle(item)
                }
            })
        }
    }
    /**
     * Called by item taps in both grids. It clears every item, marks the tapped one, stores it as
     * current, updates the pro badge and preview, redraws both grids and then sets the Save state.
     */
    private fun chooseStyle(item: ChooseSensorStyleData){
        mChooseProStyleAdapter.dataList.forEach {
            it.isSelect = false
        }
        mChooseStyleAdapter.dataList.forEach {
            it.isSelect = false
        }
        if(item.tagStyle.isProStyle()){
            requireView().findViewById<ImageView>(R.id.mProIv).visibility = View.VISIBLE
        }else{
            requireView().findViewById<ImageView>(R.id.mProIv).visibility = View.GONE
        }
        // This is set after both lists are cleared, so exactly one item stays selected across the
        // two grids.
        item.isSelect = true
        mCurrentStyleData = item
        switchStyle()
        mChooseStyleAdapter.notifyDataSetChanged()
        mChooseProStyleAdapter.notifyDataSetChanged()
        // With pro enabled, Save is always active. With pro disabled, a pro pick sets alpha to
        // 0.5, turns clickability off and shows mProReservedTv, while a normal pick restores alpha
        // 1.0 and hides the notice.
        if(mIsProStyleEnabled){
            requireView().findViewById<TextView>(R.id.mSaveBtnTv).alpha = 1.0f
            requireView().findViewById<TextView>(R.id.mSaveBtnTv).isClickable = true
            
            requireView().findViewById<TextView>(R.id.mProReservedTv).visibility = View.INVISIBLE
        }else{
            if(item.tagStyle.isProStyle()){
                requireView().findViewById<TextView>(R.id.mSaveBtnTv).alpha = 0.5f
                requireView().findViewById<TextView>(R.id.mSaveBtnTv).isClickable = false 
                requireView().findViewById<TextView>(R.id.mProReservedTv).visibility = View.VISIBLE
            }else{
                requireView().findViewById<TextView>(R.id.mSaveBtnTv).alpha = 1.0f
                requireView().findViewById<TextView>(R.id.mSaveBtnTv).isClickable = true
                
                requireView().findViewById<TextView>(R.id.mProReservedTv).visibility = View.INVISIBLE
            }
        }
    }
    
    /**
     * Does nothing while no style is set. Otherwise it loads the style image and the display name
     * into the preview.
     */
    private fun switchStyle(){
        mCurrentStyleData?.tagStyle?.let {
            requireView().findViewById<ImageView>(R.id.mStyleIv).loadTrackerStyle(it)
            requireView().findViewById<TextView>(R.id.mChangeStyleToTv).text = mCurrentStyleData!!.tagStyle.getDisplayName()
        }
    }
    
    /**
     * Only stores the value. It is shown and pre-selected only if this is called before
     * onViewCreated runs.
     */
    fun setCurrentStyle(chooseSensorStyleData: ChooseSensorStyleData) {
        mCurrentStyleData = chooseSensorStyleData
    }
    
    private var onChangeStyleListener: OnChangeStyleListener? = null
    
    /**
     * Read when the view is built and on each tap, so it must be set before the sheet is shown.
     */
    fun setEnablePro(isEnablePro : Boolean){
        mIsProStyleEnabled = isEnablePro
    }
    
    
    fun setOnChangeStyleListener(onChangeStyleListener: OnChangeStyleListener) {
        this.onChangeStyleListener = onChangeStyleListener
    }
    
    /**
     * Called only from the Save button, with the style that is selected at that moment.
     */
    interface OnChangeStyleListener {
        fun onSaveStyle(chooseSensorStyleData: ChooseSensorStyleData)
    }
}
