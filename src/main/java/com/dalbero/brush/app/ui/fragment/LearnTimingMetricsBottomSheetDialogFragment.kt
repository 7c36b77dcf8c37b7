/*
 * Shows a bottom sheet that draws one brushing session as a bar: the bar's full width stands for
 * the whole logged duration, and a progress view marks the effective segment within it. A
 * BrushActivity must be handed over through setBrushActivity before the posted layout callback
 * runs, or nothing is filled in. Once the full-width view has been measured, calculatePosition
 * splits its pixel width into three parts in proportion to start, duration and the rest of
 * logDuration. The middle part sizes the progress view, and the two outer parts become margins
 * that line the four labels up with the segment's ends.
 */
package com.dalbero.brush.app.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.dalbero.brush.R
import com.dalbero.brush.base.data.protocol.BrushActivity
import com.dalbero.brush.base.ext.setThrottledOnClickListener
import com.dalbero.brush.base.ui.fragment.BaseBottomSheetDialogFragment
import org.jetbrains.anko.above
import org.jetbrains.anko.below
import timber.log.Timber
import kotlin.math.roundToInt

class LearnTimingMetricsBottomSheetDialogFragment : BaseBottomSheetDialogFragment() {

    /**
     * Session shown by the sheet; while null, calculatePosition leaves the inflated layout
     * untouched.
     */
    private var mBrushActivity: BrushActivity? = null

    companion object {

        fun newInstance() = LearnTimingMetricsBottomSheetDialogFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.dialog_learn_timing_metrics, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.mCancelIv).setThrottledOnClickListener {
            dismiss()
        }


        // The width is read inside post so that it is taken after the layout pass, when the view
        // has its measured size rather than zero.
        requireView().findViewById<View>(R.id.mProgressMaxView).post {
            Timber.d("mProgressMaxView.width: ${requireView().findViewById<View>(R.id.mProgressMaxView).width}")
            calculatePosition(requireView().findViewById<View>(R.id.mProgressMaxView).width)
        }

        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Takes effect only if called before the posted callback in onViewCreated runs, since the
     * values are read just once there.
     */
    fun setBrushActivity(brushActivity: BrushActivity) {
        mBrushActivity = brushActivity
    }

    private fun calculatePosition(maxWidth: Int) {
        mBrushActivity?.let {
            // Dividing by a zero logDuration would give a non-finite ratio, and roundToInt throws
            // on NaN, so the method returns and the layout keeps its defaults.
            if (it.logDuration == 0)
                return

            // Width of the effective brushing bar relative to the whole logged duration
            val percentage = 1.0 * it.duration / it.logDuration
            Timber.d("logDuration: ${it.logDuration}")
            Timber.d("duration: ${it.duration}")
            Timber.d("percentage: $percentage")
            Timber.d("maxWidth: $maxWidth")
            // For example, with maxWidth 300, duration 60 and logDuration 120, the ratio is 0.5,
            // giving a 150 px bar.
            val progressWidth: Int = (maxWidth * percentage).roundToInt()
            Timber.d("progressWidth: $progressWidth")


            val startPercentage = 1.0 * it.start / it.logDuration
            Timber.d("startPercentage: $startPercentage")
            // Continuing the example, start 30 gives a ratio of 0.25, so the bar begins 75 px in.
            val startWidth: Int = (maxWidth * startPercentage).roundToInt()
            Timber.d("startWidth: $startWidth")
            // The remainder is taken rather than rounded on its own, so the three parts always sum
            // to maxWidth: 300 - 150 - 75 = 75.
            val endWidth: Int = maxWidth - progressWidth - startWidth
            Timber.d("endWidth: $endWidth")

            requireView().findViewById<TextView>(R.id.mStartTimeTv).text = "${it.start}s"
            requireView().findViewById<TextView>(R.id.mEndTimeTv).text = "${it.end}s"
            setProgressViewPosition(
                requireView().findViewById<View>(R.id.mProgressView),
                progressWidth,
                startWidth,
                endWidth
            )
            // Start labels are pushed in from the parent's start edge by startWidth, and end
            // labels are pulled in from the end edge by endWidth, so each pair sits over one end
            // of the progress bar.
            setStartTimeTvMargin(startWidth, end = 0)
            setStartTvMargin(startWidth, end = 0)
            setEndTimeTvMargin(start = 0, end = endWidth)
            setEndTvMargin(start = 0, end = endWidth)

            requireView().findViewById<TextView>(R.id.mTotalTimeTv).text = "${it.logDuration}s"
            requireView().findViewById<TextView>(R.id.mEfficientTimeTv).text = "${it.duration}s"
            // The score is scaled by 100 and rounded, so 0.834 shows as 83%.
            requireView().findViewById<TextView>(R.id.mEfficiencyTv).text =
                "${(100 * it.consistencyScore).roundToInt()}%"

        }
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel; for example, 14 dp at density
     * 2.625 is 36.75, plus 0.5 gives 37.25, which truncates to 37.
     */
    private fun dipToPx(dpValue: Float): Int {
        val scale = resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

    /**
     * Each margin setter builds fresh LayoutParams, so every rule from the XML layout is replaced.
     * Only the vertical placement against the bar, the optional end alignment and the horizontal
     * margins remain.
     */
    private fun setStartTvMargin(start: Int, end: Int) {

        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        params.below(requireView().findViewById(R.id.mProgressMaxView))
        params.setMargins(start, 0, end, 0)
        requireView().findViewById<TextView>(R.id.mStartTv).layoutParams = params
    }

    private fun setStartTimeTvMargin(start: Int, end: Int) {

        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        params.above(requireView().findViewById(R.id.mProgressMaxView))
        params.setMargins(start, 0, end, 0)
        requireView().findViewById<TextView>(R.id.mStartTimeTv).layoutParams = params
    }

    /**
     * The end labels get ALIGN_PARENT_END, so their end margin is measured from the right edge;
     * the start labels have no such rule and keep start alignment.
     */
    private fun setEndTvMargin(start: Int, end: Int) {

        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        params.below(requireView().findViewById(R.id.mProgressMaxView))
        params.addRule(RelativeLayout.ALIGN_PARENT_END)
        params.setMargins(start, 0, end, 0)
        requireView().findViewById<TextView>(R.id.mEndTv).layoutParams = params
    }

    private fun setEndTimeTvMargin(start: Int, end: Int) {

        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        params.above(requireView().findViewById(R.id.mProgressMaxView))
        params.addRule(RelativeLayout.ALIGN_PARENT_END)
        params.setMargins(start, 0, end, 0)
        requireView().findViewById<TextView>(R.id.mEndTimeTv).layoutParams = params
    }

    /**
     * The progress view gets a fixed 14 dp height and is centred vertically. Its horizontal
     * position comes only from the start and end margins.
     */
    private fun setProgressViewPosition(
        rootView: View,
        width: Int,
        start: Int,
        end: Int
    ) {
        val params = RelativeLayout.LayoutParams(width, dipToPx(14f))
        params.addRule(RelativeLayout.CENTER_VERTICAL)
        params.setMargins(start, 0, end, 0)
        rootView.layoutParams = params
    }
}
