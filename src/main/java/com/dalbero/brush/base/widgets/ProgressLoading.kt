package com.dalbero.brush.base.widgets

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import com.airbnb.lottie.LottieAnimationView
import com.dalbero.brush.base.R

class ProgressLoading private constructor(context: Context, theme: Int) : Dialog(context, theme) {

    companion object {
        /**
         * One dialog and one animation view for the whole class. Each create() replaces both, so
         * show and hide act on the newest view.
         */
        private lateinit var mDialog: ProgressLoading
        private lateinit var loadingView: LottieAnimationView

        fun create(context: Context): ProgressLoading {
            mDialog = ProgressLoading(context, R.style.LightProgressDialog)
            mDialog.setContentView(R.layout.progress_dialog)
            mDialog.setCancelable(true)
            mDialog.setCanceledOnTouchOutside(false)

            mDialog.window?.attributes?.gravity = Gravity.CENTER

            mDialog.window?.attributes?.dimAmount = 0.07f

            // Hands the edited attributes back to the window so the centring and light dim take
            // effect.
            mDialog.window?.setAttributes(mDialog.window?.attributes)

            loadingView = mDialog.findViewById(R.id.iv_loading)
            return mDialog
        }
    }

    fun showLoading() {
        super.show()
        // Only starts when idle, so a repeated show leaves a running animation alone.
        if (loadingView.isAnimating.not()) {
            loadingView.playAnimation()
        }
    }

    fun hideLoading() {
        super.dismiss()
        if (loadingView.isAnimating) {
            loadingView.pauseAnimation()
        }
    }
}
