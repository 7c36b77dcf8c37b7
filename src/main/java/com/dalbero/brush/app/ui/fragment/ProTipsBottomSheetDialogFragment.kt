/*
 * Shows one profile tip in a bottom sheet with its title, its text and one of two pictures.
 * setProfileTips must be called before the view is created, because onViewCreated reads the stored
 * tip and position only once. Later calls do not change a sheet that is already showing. The close
 * icon dismisses the sheet.
 */
package com.dalbero.brush.app.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dalbero.brush.R
import com.dalbero.brush.base.data.protocol.ProfileTips
import com.dalbero.brush.base.ext.setThrottledOnClickListener
import com.dalbero.brush.base.ui.fragment.BaseBottomSheetDialogFragment
import de.hdodenhof.circleimageview.CircleImageView

class ProTipsBottomSheetDialogFragment : BaseBottomSheetDialogFragment() {

    private var mProfileTipsData: ProfileTips? = null
    /**
     * The position is used only for its parity, which picks the picture.
     */
    private var mPosition: Int = 0

    companion object {

        fun newInstance() = ProTipsBottomSheetDialogFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.dialog_pro_tips, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.mCancelIv).setThrottledOnClickListener {
            dismiss()
        }

        // With no tip set, the title, content and image keep the layout's defaults.
        mProfileTipsData?.let {
            requireView().findViewById<TextView>(R.id.mTipTitleTv).text = it.title
            requireView().findViewById<TextView>(R.id.mTipContentTv).text = it.content
            // Even positions such as 0 or 2 show image_tip_1, and every other value shows
            // image_tip_2. That includes negative odd values, because -1 % 2 is -1 in Kotlin.
            if (mPosition % 2 == 0)
                requireView().findViewById<CircleImageView>(R.id.mTipIv)
                    .setImageResource(R.drawable.image_tip_1)
            else
                requireView().findViewById<CircleImageView>(R.id.mTipIv)
                    .setImageResource(R.drawable.image_tip_2)
        }
        super.onViewCreated(view, savedInstanceState)
    }

    fun setProfileTips(profileTips: ProfileTips, position: Int) {
        mProfileTipsData = profileTips
        mPosition = position
    }
}
