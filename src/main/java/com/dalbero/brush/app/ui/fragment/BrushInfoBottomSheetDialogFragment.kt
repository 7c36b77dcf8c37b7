/*
 * Shows a bottom sheet dialog whose content comes from a fixed layout. Its only wired action is a
 * close icon that dismisses the sheet. newInstance takes no arguments, so the sheet holds no state
 * of its own.
 */
package com.dalbero.brush.app.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.dalbero.brush.R
import com.dalbero.brush.base.ext.setThrottledOnClickListener
import com.dalbero.brush.base.ui.fragment.BaseBottomSheetDialogFragment

class BrushInfoBottomSheetDialogFragment : BaseBottomSheetDialogFragment() {

    companion object {
        fun newInstance(): BrushInfoBottomSheetDialogFragment {
            return BrushInfoBottomSheetDialogFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.dialog_learn_brush_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // requireView succeeds here because onCreateView has already returned the inflated layout.
        // The listener is attached before the base class's onViewCreated runs.
        requireView().findViewById<ImageView>(R.id.mCancelIv).setThrottledOnClickListener {
            dismiss()
        }
        super.onViewCreated(view, savedInstanceState)
    }
}
