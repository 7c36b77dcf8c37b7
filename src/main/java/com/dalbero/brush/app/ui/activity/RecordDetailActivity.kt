/*
 * Shows one brushing record passed in the launching intent: a date title, movement percentages, a
 * timing bar sized in proportion to the screen width, and a three-page improvement-area pager
 * built from an eight-character quadrant string. onCreate inflates the layout and runs initView,
 * which reads the record into mBrushActivity before anything else, since every later step reads
 * that field. The pager adapter is created in setUpViewPager before setImproveAreaViewBasedServer
 * hands it data. ShareRecordClickListener requests storage permissions and, when they are granted,
 * opens the share screen with the same record. Leaving a screen opened from a push clears the
 * activity stack and starts HomeActivity.
 */
package com.dalbero.brush.app.ui.activity

import android.Manifest
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import androidx.viewpager.widget.ViewPager
import com.dalbero.brush.R
import com.dalbero.brush.app.data.protocol.ImproveArea
import com.dalbero.brush.app.ui.adapter.ImproveAreaPagerAdapter
import com.dalbero.brush.app.ui.fragment.BrushInfoBottomSheetDialogFragment
import com.dalbero.brush.app.ui.fragment.LearnTimingMetricsBottomSheetDialogFragment
import com.dalbero.brush.base.common.AppManager
import com.dalbero.brush.base.data.protocol.BrushActivity
import com.dalbero.brush.base.ext.setThrottledOnClickListener
import com.dalbero.brush.base.ui.activity.BaseActivity
import com.dalbero.brush.base.utils.FormatterUtils
import kotlinx.android.synthetic.main.activity_record_detail.*
import org.jetbrains.anko.above
import org.jetbrains.anko.below
import org.jetbrains.anko.startActivity
import org.joda.time.DateTime
import timber.log.Timber
import kotlin.math.roundToInt

class RecordDetailActivity : BaseActivity() {

    private lateinit var mImproveAreaPagerAdapter: ImproveAreaPagerAdapter
    /**
     * Internal rather than private so ShareRecordClickListener can forward the record; lateinit,
     * so any read before initView assigns it throws.
     */
    internal lateinit var mBrushActivity: BrushActivity
    /**
     * Stays false unless the intent carries the is_from_push extra; onBackPressed reads it.
     */
    private var isFromPush: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_record_detail)
        initView()
    }

    private fun initView() {
        // The "record_data" key is the same one ShareRecordClickListener uses to pass this record
        // on to the share screen.
        mBrushActivity = intent.getParcelableExtra("record_data")

        if (intent.hasExtra("is_from_push")) {
            isFromPush = intent.getBooleanExtra("is_from_push", false)
        }

        Timber.d("data: $mBrushActivity")

        // Runs before the text setup below; if the record's logDuration is 0 it returns early,
        // leaving the timing bar and its labels as the layout defines them.
        calculatePosition()

        mTitleCenterTv.text =
            FormatterUtils.getDateFullFormatterForZoneId().print(DateTime(mBrushActivity.createTime))

        mBackBtn.setThrottledOnClickListener {
            onBackPressed()
        }

        // Fractions become rounded percentages, for example circular 0.456 gives 45.6, which
        // rounds to "46%".
        mCircularTv.text = "${(mBrushActivity.circular * 100).roundToInt()}%"
        mHorizontalTv.text = "${(mBrushActivity.horizontal * 100).roundToInt()}%"
        mVerticalTv.text = "${(mBrushActivity.vertical * 100).roundToInt()}%"

        mBrushDurationInfoIv.setThrottledOnClickListener {
            showTimingMetrics()
        }

        mMovementInfoIv.setThrottledOnClickListener {
            showInfo()
        }

        setUpShare()

        // Must come before setImproveAreaViewBasedServer, which calls setData on the adapter
        // created here; the other order would read an uninitialised lateinit field.
        setUpViewPager()

        setImproveAreaViewBasedServer()
    }

    private fun setUpShare() {
        mShareBtn.setThrottledOnClickListener(
            callback = ShareRecordClickListener(
                this
            )
        )
    }

    private fun setUpViewPager() {
        mImproveAreaPagerAdapter = ImproveAreaPagerAdapter(this)
        mImprovementPager.adapter = mImproveAreaPagerAdapter
        mImprovementPager.addOnPageChangeListener(object :
            ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                setupBackground(position)
            }
        })

        // The middle dot starts selected to match page 1, which setImproveAreaViewBasedServer
        // makes current.
        mPaginatorOneIv.isSelected = false
        mPaginatorTwoIv.isSelected = true
        mPaginatorThreeIv.isSelected = false
    }

    /**
     * Keeps exactly one of the three dots selected for pages 0 to 2; any other position leaves the
     * dots unchanged.
     */
    private fun setupBackground(position: Int) {
        when (position) {
            0 -> {
                mPaginatorOneIv.isSelected = true
                mPaginatorTwoIv.isSelected = false
                mPaginatorThreeIv.isSelected = false
            }
            1 -> {
                mPaginatorOneIv.isSelected = false
                mPaginatorTwoIv.isSelected = true
                mPaginatorThreeIv.isSelected = false
            }
            2 -> {
                mPaginatorOneIv.isSelected = false
                mPaginatorTwoIv.isSelected = false
                mPaginatorThreeIv.isSelected = true
            }
        }
    }

    /**
     * Every character other than 'g' marks its zone for improvement. For example, "gggggggr" flags
     * only index 7, so showInBottomLeft is true and the hint shows need_improve in pink. An empty
     * string shows three default ImproveArea objects and the no-improvement hint.
     */
    private fun setImproveAreaViewBasedServer() {
        var isDangerOne: Boolean
        var isDangerTwo: Boolean
        var isDangerThree: Boolean
        var isDangerFour: Boolean
        var isDangerFive: Boolean
        var isDangerSix: Boolean
        var isDangerSeven: Boolean
        var isDangerEight: Boolean

        if (mBrushActivity.quadrantColor.isNotEmpty()) {
            Timber.d("setImproveAreaViewBasedServer:${mBrushActivity.quadrantColor}")

            val quadrantColors = mBrushActivity.quadrantColor.toCharArray()

            // A string that is not exactly 8 characters returns early, so the pager gets no data
            // and the hint text keeps its layout value.
            if (quadrantColors.size != 8) {
                return
            }

            isDangerOne = quadrantColors[0] != 'g' // Out Top Left
            isDangerTwo = quadrantColors[1] != 'g' // Out Top Right
            isDangerThree = quadrantColors[2] != 'g' // Out Bottom Left
            isDangerFour = quadrantColors[3] != 'g' // Out Bottom Right
            isDangerFive = quadrantColors[4] != 'g' // In Top Left
            isDangerSix = quadrantColors[5] != 'g' // In Top Right
            isDangerSeven = quadrantColors[6] != 'g' // In Bottom Left
            isDangerEight = quadrantColors[7] != 'g' // In Bottom Right

            val improveArea = ImproveArea()

            // The assignments swap left and right relative to the labels above: index 4, labelled
            // In Top Left, sets showInTopRight, and each of the other seven flags follows the same
            // swap.
            improveArea.showInTopRight = isDangerFive
            improveArea.showInBottomRight = isDangerSeven
            improveArea.showInTopLeft = isDangerSix
            improveArea.showInBottomLeft = isDangerEight
            improveArea.showOutTopRight = isDangerOne
            improveArea.showOutBottomRight = isDangerThree
            improveArea.showOutTopLeft = isDangerTwo
            improveArea.showOutBottomLeft = isDangerFour

            // All three pages get the same ImproveArea instance, so any change to one page's
            // object shows on every page.
            val improveList = listOf(
                improveArea,
                improveArea,
                improveArea
            )

            mImproveAreaPagerAdapter.setData(improveList.toMutableList())
            mImprovementPager.currentItem = 1

            // The hint turns blue with no_need_improve only when all eight flags are false; a
            // single non-'g' character selects the pink branch.
            if (!isDangerFive
                && !isDangerSeven
                && !isDangerSix
                && !isDangerEight
                && !isDangerOne
                && !isDangerThree
                && !isDangerTwo
                && !isDangerFour
            ) {
                mImproveHintTv.setTextColor(resources.getColor(R.color.aqua_blue))
                mImproveHintTv.text = getString(R.string.no_need_improve)
            } else {
                mImproveHintTv.setTextColor(resources.getColor(R.color.darkish_pink))
                mImproveHintTv.text =
                    getString(R.string.need_improve)
            }
        } else {
            val improveList = listOf(
                ImproveArea(),
                ImproveArea(),
                ImproveArea()
            )
            mImproveAreaPagerAdapter.setData(improveList.toMutableList())
            mImprovementPager.currentItem = 1
            mImproveHintTv.setTextColor(resources.getColor(R.color.aqua_blue))
            mImproveHintTv.text = getString(R.string.no_need_improve)
        }
    }

    private fun showTimingMetrics() {
        val timingMetrics = LearnTimingMetricsBottomSheetDialogFragment.newInstance()
        timingMetrics.show(
            supportFragmentManager,
            "LearnTimingMetricsBottomSheetDialogFragment"
        )

        // Called right after show, which only commits a fragment transaction, so the record is
        // handed over once the dialog has been requested rather than after it is visible.
        timingMetrics.setBrushActivity(mBrushActivity)
    }

    private fun showInfo() {
        val info = BrushInfoBottomSheetDialogFragment.newInstance()
        info.show(supportFragmentManager, "BrushInfoBottomSheetDialogFragment")
    }

    /**
     * Sizes the bar in pixels. Example: a 1080 px display at density 3 gives floatWidth 180 and
     * maxWidth 900; with logDuration 120, duration 60 and start 30, progressWidth is 450,
     * startWidth is 225 and endWidth is 900 - 450 - 225 = 225.
     */
    private fun calculatePosition() {
        val width = (getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.width
        val floatWidth = dipToPx(60f)
        val maxWidth = width - floatWidth
        Timber.d("maxWidth: $maxWidth")

        // Guards the two divisions below; dividing by 0.0 would give NaN or Infinity, and
        // roundToInt throws on NaN.
        if (mBrushActivity.logDuration == 0) return

        val percentage = mBrushActivity.duration / mBrushActivity.logDuration.toDouble()

        Timber.d("logDuration: ${mBrushActivity.logDuration}")
        Timber.d("duration: ${mBrushActivity.duration}")

        Timber.d("percentage: $percentage")
        Timber.d("maxWidth: $maxWidth")
        val progressWidth = (maxWidth * percentage).roundToInt()

        Timber.d("progressWidth: $progressWidth")

        val startPercentage = mBrushActivity.start / mBrushActivity.logDuration.toDouble()

        Timber.d("startPercentage: $startPercentage")

        val startWidth = (maxWidth * startPercentage).roundToInt()

        Timber.d("startWidth: $startWidth")

        // The space left after the bar. It becomes the right margin of the end-side views, which
        // are aligned to the parent's end.
        val endWidth = maxWidth - progressWidth - startWidth

        Timber.d("endWidth: $endWidth")

        mStartTimeTv.text = "${mBrushActivity.start}${getString(R.string.sec_short)}"
        mEndTimeTv.text = "${mBrushActivity.end}${getString(R.string.sec_short)}"

        setProgressViewPosition(mProgressView, progressWidth, startWidth, endWidth)

        // Start-side views take startWidth as their left margin so they line up with the left edge
        // of the bar; end-side views take endWidth as their right margin so they line up with its
        // right edge.
        setStartTimeTvMargin(startWidth, 0)
        setStartTvMargin(startWidth, 0)
        setStartDividerMargin(startWidth, 0)

        setEndTimeTvMargin(0, endWidth)
        setEndTvMargin(0, endWidth)
        setEndDividerMargin(0, endWidth)

        mTotalTimeTv.text = "${mBrushActivity.logDuration}${getString(R.string.sec_short)}"
        mEfficientTimeTv.text = "${mBrushActivity.duration}${getString(R.string.sec_short)}"
        mEfficiencyTv.text = "${(mBrushActivity.consistencyScore * 100).roundToInt()}%"
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel for positive values, for example 14
     * dp at density 2.625 gives 36.75 + 0.5 = 37.25, which becomes 37.
     */
    private fun dipToPx(dpValue: Float): Int {
        val scale = resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

    /**
     * Each helper builds new LayoutParams, replacing those from the layout file, so the anchor
     * rule relative to mProgressMaxView has to be restated every time. Start-side views get no
     * horizontal alignment rule, so they sit at the parent's left and are shifted by the left
     * margin.
     */
    private fun setStartDividerMargin(left: Int, right: Int) {
        val layoutParams = RelativeLayout.LayoutParams(
            dipToPx(2f),
            dipToPx(8f)
        )
        layoutParams.above(mProgressMaxView)
        layoutParams.setMargins(left, 0, right, 0)
        mStartDividerView.layoutParams = layoutParams

    }

    private fun setStartTvMargin(left: Int, right: Int) {
        val layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams.below(mProgressMaxView)
        layoutParams.setMargins(left, 0, right, 0)
        mStartTv.layoutParams = layoutParams
    }

    private fun setStartTimeTvMargin(left: Int, right: Int) {
        val layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams.above(mProgressMaxView)
        layoutParams.setMargins(left, 0, right, 0)
        mStartTimeTv.layoutParams = layoutParams
    }

    /**
     * End-side helpers add ALIGN_PARENT_END, so their right margin moves them inward from the far
     * edge.
     */
    private fun setEndDividerMargin(left: Int, right: Int) {
        val layoutParams = RelativeLayout.LayoutParams(
            dipToPx(2f),
            dipToPx(8f)
        )
        layoutParams.above(mProgressMaxView)
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END)
        layoutParams.setMargins(left, 0, right, 0)
        mEndDividerView.layoutParams = layoutParams

    }

    private fun setEndTvMargin(left: Int, right: Int) {
        val layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams.below(mProgressMaxView)
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END)
        layoutParams.setMargins(left, 0, right, 0)
        mEndTv.layoutParams = layoutParams
    }

    private fun setEndTimeTvMargin(left: Int, right: Int) {
        val layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams.above(mProgressMaxView)
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END)
        layoutParams.setMargins(left, 0, right, 0)
        mEndTimeTv.layoutParams = layoutParams
    }

    /**
     * The bar is 14 dp tall, vertically centred, and as wide as progressWidth, offset from the
     * left by startWidth.
     */
    private fun setProgressViewPosition(view: View, width: Int, left: Int, right: Int) {
        val layoutParams = RelativeLayout.LayoutParams(
            width,
            dipToPx(14f)
        )
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
        layoutParams.setMargins(left, 0, right, 0)
        view.layoutParams = layoutParams
    }

    /**
     * Finishes this screen first. For a push launch, finishAllActivity is then called on
     * AppManager.instance and HomeActivity is started, so back leads to the home screen.
     */
    override fun onBackPressed() {
        finish()
        if (isFromPush) {
            Timber.d("isFromPush: $isFromPush")
            AppManager.instance.finishAllActivity()
            startActivity<HomeActivity>()
        }
    }
}

/**
 * Implements the (View) -> Unit function type so it can be passed as the callback of
 * setThrottledOnClickListener.
 */
class ShareRecordClickListener(val activity: RecordDetailActivity) : (View) -> Unit {

    override fun invoke(view: View) {
        // Both storage permissions are requested together, and the subscriber receives one granted
        // flag. A denial or an error is only logged, and the share screen is not opened.
        activity.getRxPermission().request(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe({ granted ->
                    if (granted) {
                        // Forwards the record under the same "record_data" key this activity reads
                        // in initView.
                        activity.startActivity<ShareRecordActivity>("record_data" to activity.mBrushActivity)
                    } else {
                        Timber.d("share request permission fail")
                    }
                }, { throwable ->
                    Timber.d("share request permission ${throwable.message}")
                })
    }
}
