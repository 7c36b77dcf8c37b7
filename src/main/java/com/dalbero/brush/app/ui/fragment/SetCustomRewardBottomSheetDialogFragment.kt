/*
 * Shows a bottom sheet for entering a custom reward text, optionally prefilled with a reward that
 * was set earlier. On save, the trimmed text from the input field is stored, passed to the
 * registered listener and the sheet is dismissed. The cancel icon dismisses without calling the
 * listener. Both setCustomReward and the listener must be set before the view is created for the
 * prefill and the callback to apply.
 */
package com.dalbero.brush.app.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.dalbero.brush.R
import com.dalbero.brush.base.ext.setThrottledOnClickListener
import com.dalbero.brush.base.ui.fragment.BaseBottomSheetDialogFragment

class SetCustomRewardBottomSheetDialogFragment : BaseBottomSheetDialogFragment() {

    /**
     * An empty string means no prefill; it is overwritten with the entered text on save.
     */
    private var mCustomReward: String = ""
    /**
     * Can be assigned directly within the module or through setOnSaveCustomRewardListener. If it
     * is null, save only dismisses.
     */
    internal var onSaveCustomRewardListener: OnSaveCustomRewardListener? = null

    companion object {
        fun newInstance() = SetCustomRewardBottomSheetDialogFragment()
    }

    fun setCustomReward(customReward: String) {
        mCustomReward = customReward
    }

    fun setOnSaveCustomRewardListener(onSaveCustomRewardListener: OnSaveCustomRewardListener){
        this.onSaveCustomRewardListener = onSaveCustomRewardListener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.dialog_add_custom_reward, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.mCancelIv).setThrottledOnClickListener {
            dismiss()
        }

        requireView().findViewById<TextView>(R.id.mSaveBtnTv)
            .setThrottledOnClickListener {
                // Surrounding whitespace is trimmed, so an input of only spaces reaches the
                // listener as an empty string; no emptiness check happens before the callback.
                mCustomReward = requireView().findViewById<EditText>(R.id.mCustomRewardEt).text.toString().trim()
                onSaveCustomRewardListener?.onSaveCustomReward(mCustomReward)
                dismiss()
            }

        // The field is written only for a non-empty reward, so otherwise the EditText keeps
        // whatever the layout defines.
        if (mCustomReward.isNotEmpty())
            requireView().findViewById<EditText>(R.id.mCustomRewardEt).setText(mCustomReward)

        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Receives the trimmed reward text when the user saves.
     */
    interface OnSaveCustomRewardListener {
        fun onSaveCustomReward(customReward: String)
    }
}
