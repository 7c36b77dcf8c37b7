/*
 * Shows a modal loading dialog with a Lottie animation. create builds and styles it and binds the
 * animation view, and showLoading and hideLoading pair showing or dismissing it with starting or
 * pausing the animation.
 */
package com.dalbero.brush.base.widgets

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import com.airbnb.lottie.LottieAnimationView
import com.dalbero.brush.base.R

/**
 * The private constructor forces callers through create, which is the only place loadingView gets
 * initialised.
 */
class ProgressLoading private constructor(context: Context, theme: Int) : Dialog(context, theme) {

    /** Each dialog shows and hides its own animation view. */
    private lateinit var loadingView: LottieAnimationView

    companion object {
        fun create(context: Context): ProgressLoading {
            val mDialog = ProgressLoading(context, R.style.LightProgressDialog)
            // The content must be set first, or the iv_loading lookup below finds nothing.
            mDialog.setContentView(R.layout.progress_dialog)
            mDialog.setCancelable(true)
            mDialog.setCanceledOnTouchOutside(false)

            mDialog.window?.attributes?.gravity = Gravity.CENTER

            mDialog.window?.attributes?.dimAmount = 0.07f

            // Writes the edited attributes back so the window applies the gravity and dim changes.
            mDialog.window?.setAttributes(mDialog.window?.attributes)

            mDialog.loadingView = mDialog.findViewById(R.id.iv_loading)
            return mDialog
        }
    }

    fun showLoading() {
        super.show()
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
