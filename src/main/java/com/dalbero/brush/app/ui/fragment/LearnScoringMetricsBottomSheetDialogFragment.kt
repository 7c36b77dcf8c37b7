/*
 * Shows a bottom sheet that plots six brushing scores on a radar chart and can open a dialog
 * explaining brushing technique. A caller must pass scores through setProfileData before the view
 * is created, because onViewCreated reads the stored ProfileData only once. That read happens
 * right after the chart background is chosen and the chart is styled, so data set later is never
 * drawn. With no ProfileData, or with all six scores at zero, the chart stays without data. Each
 * score is multiplied by 100, capped at 100, and plotted against a fixed 0 to 100 axis.
 */
package com.dalbero.brush.app.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.dalbero.brush.R
import com.dalbero.brush.base.data.protocol.ProfileData
import com.dalbero.brush.base.ext.setThrottledOnClickListener
import com.dalbero.brush.base.ui.fragment.BaseBottomSheetDialogFragment
import com.dalbero.brush.base.utils.CommonUtils
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.RadarChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.RadarData
import com.github.mikephil.charting.data.RadarDataSet
import com.github.mikephil.charting.data.RadarEntry
import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet

class LearnScoringMetricsBottomSheetDialogFragment : BaseBottomSheetDialogFragment() {

    companion object {
        fun newInstance(): LearnScoringMetricsBottomSheetDialogFragment {
            return LearnScoringMetricsBottomSheetDialogFragment()
        }
    }

    /**
     * Written only by setProfileData and read only by drawRadarChart. While it is null, no data
     * reaches the chart.
     */
    private var mProfileData: ProfileData? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.dialog_learn_score_metrics, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.mCancelIv).setThrottledOnClickListener {
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.mViewTechniqueTv).setThrottledOnClickListener {
            viewTechnique()
        }
        setUpRadarChartBg()
        initRadarChart()
        drawRadarChart()
        super.onViewCreated(view, savedInstanceState)
    }

    private fun viewTechnique() {
        // Opens a separate message dialog on top of the sheet with a title, the technique text and
        // a single confirm button.
        MaterialDialog(requireContext()).show{
            title(R.string.brush_technique)
            message(R.string.bass_technique)
            positiveButton(R.string.confirm)
        }
    }

    private fun setUpRadarChartBg() {
        // The alternate background is applied when either check holds; otherwise the layout's own
        // background stays.
        if (CommonUtils.isCnFlavor() || CommonUtils.isZh()) {
            requireView().findViewById<RelativeLayout>(R.id.mRadarChartContainer)
                .setBackgroundResource(R.drawable.image_radar_chart_background_cn)
        }
    }

    /**
     * Has an effect only if called before onViewCreated, since the chart is drawn there and
     * nowhere else.
     */
    fun setProfileData(profileData: ProfileData) {
        mProfileData = profileData
    }

    /**
     * Looks the chart up again for each property, but every call targets the same view. Grid
     * lines, axes, legend and rotation are set here before any data arrives.
     */
    private fun initRadarChart() {
        requireView().findViewById<RadarChart>(R.id.mRadarChart).description.isEnabled = false
        requireView().findViewById<RadarChart>(R.id.mRadarChart).webLineWidth = 1f
        requireView().findViewById<RadarChart>(R.id.mRadarChart).webColor = Color.WHITE
        requireView().findViewById<RadarChart>(R.id.mRadarChart).webLineWidthInner = 1f
        requireView().findViewById<RadarChart>(R.id.mRadarChart).webColorInner = Color.WHITE
        requireView().findViewById<RadarChart>(R.id.mRadarChart).webAlpha = 100
        val yAxis: YAxis = requireView().findViewById<RadarChart>(R.id.mRadarChart).yAxis
        val xAxis: XAxis = requireView().findViewById<RadarChart>(R.id.mRadarChart).xAxis
        xAxis.isEnabled = false
        yAxis.isEnabled = false
        yAxis.setDrawLabels(false)
        // Fixing the axis at 0 to 100 matches the percent scale produced in drawRadarChart, so a
        // capped score of 100 sits at the axis maximum.
        yAxis.axisMinimum = 0f
        yAxis.axisMaximum = 100f
        val legend: Legend = requireView().findViewById<RadarChart>(R.id.mRadarChart).legend
        legend.isEnabled = false
        requireView().findViewById<RadarChart>(R.id.mRadarChart).isRotationEnabled = false
    }

    private fun drawRadarChart() {
        // A null profile skips all drawing.
        mProfileData?.let {
            // Nothing to draw when every score is zero
            if (it.consistencyScore == 0.0 && it.countScore == 0.0 && it.techniqueScore == 0.0
                && it.efficiencyScore == 0.0 && it.quadrantScore == 0.0 && it.durationScore == 0.0) {
                // Returns from drawRadarChart itself, because the let lambda is inline. No data is
                // set and nothing animates.
                return
            }
            // Scores are fractions; scale to percent, capped at 100
            val consistencyScore = if ((100 * it.consistencyScore).toFloat() > 100) 100f else (100 * it.consistencyScore).toFloat()
            val countScore = if ((100 * it.countScore).toFloat() > 100) 100f else (100 * it.countScore).toFloat()
            val techniqueScore = if ((100 * it.techniqueScore).toFloat() > 100) 100f else (100 * it.techniqueScore).toFloat()
            val efficiencyScore = if ((100 * it.efficiencyScore).toFloat() > 100) 100f else (100 * it.efficiencyScore).toFloat()
            val quadrantScore = if ((100 * it.quadrantScore).toFloat() > 100) 100f else (100 * it.quadrantScore).toFloat()
            val durationScore = if ((100 * it.durationScore).toFloat() > 100) 100f else (100 * it.durationScore).toFloat()

            // The order of entries decides which spoke each score occupies, starting from the
            // first axis. Reordering these lines moves the scores to different spokes.
            val entries = arrayListOf<RadarEntry>()
            entries.apply {
                add(RadarEntry(countScore))
                add(RadarEntry(quadrantScore))
                add(RadarEntry(efficiencyScore))
                add(RadarEntry(durationScore))
                add(RadarEntry(techniqueScore))
                add(RadarEntry(consistencyScore))
            }

            // This is the only data set. Its label never appears, because the legend is disabled
            // in initRadarChart.
            val set1 = RadarDataSet(entries, "Last Week").apply {
                color = Color.rgb(46, 191, 222)
                fillColor = Color.rgb(46, 191, 222)
                setDrawFilled(true)
                // A fill alpha of 25 out of 255 keeps the filled area faint behind the
                // two-pixel-wide outline.
                fillAlpha = 25
                lineWidth = 2f
                isDrawHighlightCircleEnabled = true
                setDrawHighlightIndicators(false)
                setDrawValues(false)
            }

            val sets = arrayListOf<IRadarDataSet>()
            sets.add(set1)

            val data = RadarData(sets)

            // The animation is started before the data is attached. Both axes animate over 1400 ms
            // with an ease-in-out curve.
            requireView().findViewById<RadarChart>(R.id.mRadarChart)
                .animateXY(1400, 1400, Easing.EaseInOutQuad)

            requireView().findViewById<RadarChart>(R.id.mRadarChart).data = data
            // invalidate forces a redraw so the newly assigned data appears.
            requireView().findViewById<RadarChart>(R.id.mRadarChart).invalidate()
        }
    }
}
