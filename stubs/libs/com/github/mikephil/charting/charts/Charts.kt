// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts: views that keep their data and draw it plainly.
@file:Suppress("UNUSED_PARAMETER")
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.RadarData
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

/** No labels, legend, touch handling or animation here. */
abstract class Chart<T>(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    val description = Description()
    val legend = Legend()
    val xAxis = XAxis()
    var data: T? = null
        set(value) {
            field = value
            invalidate()
        }
    var isTouchEnabled = true
        private set
    protected val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /** Kept only: the chart takes no touches anyway. */
    fun setTouchEnabled(enabled: Boolean) { isTouchEnabled = enabled }

    /** No animation here (nor in animateXY): the chart is redrawn at once. */
    fun animateY(durationMillis: Int) = invalidate()
    fun animateXY(durationMillisX: Int, durationMillisY: Int, easing: Easing.EasingFunction?) = invalidate()
}

/**
 * In this stub this is only a holder for the shape enum, with a circle its only shape; the
 * library's ScatterChart is a chart view whose shapes also include square, triangle, cross and
 * others.
 */
object ScatterChart {
    enum class ScatterShape { CIRCLE }
}

/**
 * Draws, in the draw order, each bar as a rectangle (stacked parts in their colors) and each scatter point as a
 * circle. The x range is the x axis's, else the data's; the y range is the left axis's, else 0 to the data's top.
 */
class CombinedChart(context: Context, attrs: AttributeSet?) : Chart<CombinedData>(context, attrs) {
    /**
     * Only the bar and scatter layers exist in this stub; the library's draw order also has
     * bubble, line and candle layers, by default in the order BAR, BUBBLE, LINE, CANDLE, SCATTER.
     */
    enum class DrawOrder { BAR, SCATTER }

    val axisLeft = YAxis()
    val axisRight = YAxis()
    var drawOrder = DrawOrder.values()
        set(value) {
            field = value
            invalidate()
        }
    private val kept = HashMap<String, Boolean>() // settings that change nothing here

    fun setPinchZoom(enabled: Boolean) { kept["pinchZoom"] = enabled }
    fun setDrawGridBackground(enabled: Boolean) { kept["drawGridBackground"] = enabled }
    fun setDrawBarShadow(enabled: Boolean) { kept["drawBarShadow"] = enabled }
    fun setHighlightFullBarEnabled(enabled: Boolean) { kept["highlightFullBar"] = enabled }

    override fun onDraw(canvas: Canvas) {
        val data = data ?: return
        val bars = data.barData?.dataSets.orEmpty()
        val scatters = data.scatterData?.dataSets.orEmpty()
        val all: List<Entry> = bars.flatMap { it.entries } + scatters.flatMap { it.entries }
        if (all.isEmpty() || width == 0 || height == 0) return
        val half = (data.barData?.barWidth ?: 0f) / 2
        val x0 = xAxis.min(all.minOf { it.x } - half)
        val y0 = axisLeft.min(0f)
        val sx = width / max(xAxis.max(all.maxOf { it.x } + half) - x0, 1e-6f)
        val sy = height / max(axisLeft.max(all.maxOf { it.y }) - y0, 1e-6f)
        for (order in drawOrder) {
            if (order == DrawOrder.BAR) for (set in bars) for (i in 0 until set.entryCount) {
                val e = set.getEntryForIndex(i)
                var bottom = 0f
                (e.yVals ?: floatArrayOf(e.y)).forEachIndexed { k, part ->
                    paint.color = set.getColor(if (e.yVals != null) k else i)
                    canvas.drawRect((e.x - half - x0) * sx, height - (bottom + part - y0) * sy,
                        (e.x + half - x0) * sx, height - (bottom - y0) * sy, paint)
                    bottom += part
                }
            }
            if (order == DrawOrder.SCATTER) for (set in scatters) {
                paint.color = set.getColor(0)
                for (e in set.entries) {
                    canvas.drawCircle((e.x - x0) * sx, height - (e.y - y0) * sy, set.scatterShapeSize / 2, paint)
                }
            }
        }
    }
}

/** Spokes in the web color, then each data set's polygon; values are scaled to the y axis's range. */
class RadarChart(context: Context, attrs: AttributeSet?) : Chart<RadarData>(context, attrs) {
    val yAxis = YAxis()
    var webLineWidth = 2.5f
    /**
     * The inner web width and color are kept but never drawn in this stub, which draws only the
     * spokes; the library's radar chart draws its concentric web rings with them.
     */
    var webLineWidthInner = 1.5f
    var webColor = 0xFF7A7A7A.toInt()
    var webColorInner = 0xFF7A7A7A.toInt()
    var webAlpha = 150
    var isRotationEnabled = true // it never rotates here

    override fun onDraw(canvas: Canvas) {
        val sets = data?.dataSets.orEmpty()
        val spokes = sets.maxOfOrNull { it.entries.size } ?: 0
        if (spokes < 3) return
        val cx = width / 2f
        val cy = height / 2f
        val radius = min(cx, cy) * 0.9f
        val low = yAxis.min(0f)
        val range = max(yAxis.max(sets.flatMap { it.entries }.maxOf { it.value }) - low, 1e-6f)
        paint.style = Paint.Style.STROKE
        paint.color = webColor
        paint.alpha = webAlpha
        paint.strokeWidth = webLineWidth
        for (i in 0 until spokes) canvas.drawLine(cx, cy, cx + radius * sin(i, spokes), cy - radius * cos(i, spokes), paint)
        for (set in sets) {
            val path = Path()
            for (i in 0 until spokes) {
                val r = radius * max(0f, (set.entries.getOrNull(i)?.value ?: low) - low) / range
                if (i == 0) path.moveTo(cx + r * sin(i, spokes), cy - r * cos(i, spokes))
                else path.lineTo(cx + r * sin(i, spokes), cy - r * cos(i, spokes))
            }
            path.close()
            if (set.isDrawFilledEnabled) {
                paint.style = Paint.Style.FILL
                paint.color = set.fillColor
                paint.alpha = set.fillAlpha
                canvas.drawPath(path, paint)
            }
            paint.style = Paint.Style.STROKE
            paint.color = set.color
            paint.strokeWidth = set.lineWidth
            canvas.drawPath(path, paint)
        }
    }

    private fun sin(i: Int, n: Int) = sin(2 * Math.PI * i / n).toFloat()
    private fun cos(i: Int, n: Int) = cos(2 * Math.PI * i / n).toFloat()
}
