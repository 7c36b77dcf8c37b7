/*
 * Builds a shareable brushing-record screen and turns it into an image file. onCreate reads the
 * record from the intent, matches a cached profile and sensor to it, and fills the profile,
 * background, time and percentage stats, and the sixteen-zone improvement markers. Each onResume
 * hands the container to ImageUtils.layoutView at full screen size. A second later it saves the
 * container as an image, opens SharePreviewActivity with the file path and sensor data, and
 * finishes. The fields mBrushActivity, mProfileData and mSensorData are set once in initView and
 * then read by every setUp step. That means initView must run before anything else reads them.
 */
package com.dalbero.brush.app.ui.activity

import android.os.Bundle
import android.os.Handler
import android.os.StrictMode
import android.util.DisplayMetrics
import android.view.View
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.dalbero.brush.R
import com.dalbero.brush.app.data.protocol.ImproveArea
import com.dalbero.brush.base.data.protocol.BrushActivity
import com.dalbero.brush.base.data.protocol.ProfileData
import com.dalbero.brush.base.data.protocol.SensorData
import com.dalbero.brush.base.ext.loadNetworkUrl
import com.dalbero.brush.base.ext.loadTrackerBgStyleColor
import com.dalbero.brush.base.ui.activity.BaseActivity
import com.dalbero.brush.base.utils.FormatterUtils
import com.dalbero.brush.base.utils.ImageUtils
import com.dalbero.brush.provider.cache.GlobalCache
import kotlinx.android.synthetic.main.activity_share_record.*
import org.jetbrains.anko.above
import org.jetbrains.anko.below
import org.jetbrains.anko.startActivity
import org.joda.time.DateTime
import timber.log.Timber
import kotlin.math.roundToInt

class ShareRecordActivity : BaseActivity() {

    private var mProfileData: ProfileData? = null
    private var mSensorData: SensorData? = null
    private lateinit var mBrushActivity: BrushActivity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_record)
        // Replaces the process-wide VM policy with one whose only detection is file URI exposure.
        val builder: StrictMode.VmPolicy.Builder = StrictMode.VmPolicy.Builder()
        builder.detectFileUriExposure()
        StrictMode.setVmPolicy(builder.build())
        // The loading dialog stays up until the delayed capture in startShare hides it.
        mLoadingDialog.showLoading()
        initView()
    }

    /**
     * Created while the activity is constructed on the main thread, so delayed captures run on the
     * main looper; onPause cancels them.
     */
    private val mHandler = Handler()

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so a capture cancelled by onPause is scheduled again from the
        // start when the user returns.
        startShare()
    }

    override fun onPause() {
        super.onPause()
        // A null token removes every pending callback and message, which drops the pending capture
        // if the screen goes to the background first.
        mHandler.removeCallbacksAndMessages(null)
    }


    private fun startShare() {
        //将设置的布局转换为文件并保存图文件路径
        val metric = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metric)
        val width = metric.widthPixels // 屏幕宽度（像素）
        val height = metric.heightPixels
        // The container gets the screen's pixel width and height as its size for the capture.
        ImageUtils.layoutView(mContainer, width, height)
        // The capture runs 1000 ms later. In this file, only this delay orders it after the
        // progress layout posted in setUpRecord and the profile image load.
        mHandler.postDelayed({
            //将曾经展示在屏幕上的View转为图片
            val picPath = ImageUtils.viewSaveToImage(mContainer, "truthbrush_record")
            Timber.d("picPath: $picPath")
            mLoadingDialog.hideLoading()
            // mSensorData may be null here when no cached sensor matched. finish() removes this
            // screen, so going back from the preview skips it.
            startActivity<SharePreviewActivity>("file_location" to picPath, "sensor_data" to mSensorData)
            finish()
        }, 1000)
    }

    private fun initView() {
        // Every later setUp step reads this record, so it must be assigned before them.
        mBrushActivity = intent.getParcelableExtra("record_data")
        mProfileData = GlobalCache.getCacheProfileList()?.find { it.profileId == mBrushActivity.profileId }
        // The sensor is matched through the profile. If no profile matched, the comparison is
        // against null.
        mSensorData = GlobalCache.getCacheSensorList()?.find { it.profileId == mProfileData?.profileId }

        setUpProfile()
        setUpBackground()
        setUpRecord()
        setImproveAreaViewBasedServer()
    }

    /**
     * Reads an eight-character code: the first four characters are the outer upper-left,
     * upper-right, lower-left and lower-right zones, and the last four are the same for the inner
     * zones. Only 'g' means a zone needs no marker. A non-empty string of any other length changes
     * nothing, so the markers and hint keep their layout defaults.
     */
    private fun setImproveAreaViewBasedServer() {
        if (mBrushActivity.quadrantColor.isNotEmpty()) {
            Timber.d("setImproveAreaViewBasedServer:${mBrushActivity.quadrantColor}")
            val quadrantColor = mBrushActivity.quadrantColor.toCharArray()
            if (quadrantColor.size == 8) {
                val out_up_left = quadrantColor[0] != 'g'
                val out_up_right = quadrantColor[1] != 'g'
                val out_down_left = quadrantColor[2] != 'g'
                val out_down_right = quadrantColor[3] != 'g'
                val in_up_left = quadrantColor[4] != 'g'
                val in_up_right = quadrantColor[5] != 'g'
                val in_down_left = quadrantColor[6] != 'g'
                val in_down_right = quadrantColor[7] != 'g'

                // The screen's left and right are swapped from the code's: an upper-left code sets
                // the top-right marker, and so on. For example, "gggggggr" sets only
                // showInBottomLeft, and the hint becomes need_improve.
                val improveArea = ImproveArea()
                improveArea.showInTopRight = in_up_left
                improveArea.showInBottomRight = in_down_left
                improveArea.showInTopLeft = in_up_right
                improveArea.showInBottomLeft = in_down_right
                improveArea.showOutTopRight = out_up_left
                improveArea.showOutBottomRight = out_down_left
                improveArea.showOutTopLeft = out_up_right
                improveArea.showOutBottomLeft = out_down_right
                setUpImproveArea(improveArea)
                // Only when all eight zones are 'g' does the hint say no improvement is needed, in
                // aqua blue.
                if (!in_up_left && !in_down_left && !in_up_right && !in_down_right &&
                        !out_up_left && !out_down_left && !out_up_right && !out_down_right) {
                    mImproveHintTv.setTextColor(resources.getColor(R.color.aqua_blue))
                    mImproveHintTv.text = getString(R.string.no_need_improve)
                } else {
                    mImproveHintTv.setTextColor(resources.getColor(R.color.darkish_pink))
                    mImproveHintTv.text = getString(R.string.need_improve)
                }
            }
        } else {
            // An empty code shows a freshly constructed ImproveArea with its default flags and the
            // no-improvement hint.
            setUpImproveArea(ImproveArea())
            mImproveHintTv.setTextColor(resources.getColor(R.color.aqua_blue))
            mImproveHintTv.text = getString(R.string.no_need_improve)
        }
    }

    /**
     * Each of the eight flags toggles its own group of three views (center, left and right)
     * together, between VISIBLE and GONE. GONE also removes them from layout.
     */
    private fun setUpImproveArea(improveArea: ImproveArea) {
        if (improveArea.showInTopRight) {
            mCenterInUpperRightIv.visibility = View.VISIBLE
            mLeftInUpperRightIv.visibility = View.VISIBLE
            mRightInUpperRightIv.visibility = View.VISIBLE
        } else {
            mCenterInUpperRightIv.visibility = View.GONE
            mLeftInUpperRightIv.visibility = View.GONE
            mRightInUpperRightIv.visibility = View.GONE
        }

        if (improveArea.showInBottomRight) {
            mCenterInLowerRightIv.visibility = View.VISIBLE
            mLeftInLowerRightIv.visibility = View.VISIBLE
            mRightInLowerRightIv.visibility = View.VISIBLE
        } else {
            mCenterInLowerRightIv.visibility = View.GONE
            mLeftInLowerRightIv.visibility = View.GONE
            mRightInLowerRightIv.visibility = View.GONE
        }

        if (improveArea.showInTopLeft) {
            mCenterInUpperLeftIv.visibility = View.VISIBLE
            mLeftInUpperLeftIv.visibility = View.VISIBLE
            mRightInUpperLeftIv.visibility = View.VISIBLE
        } else {
            mCenterInUpperLeftIv.visibility = View.GONE
            mLeftInUpperLeftIv.visibility = View.GONE
            mRightInUpperLeftIv.visibility = View.GONE
        }

        if (improveArea.showInBottomLeft) {
            mCenterInLowerLeftIv.visibility = View.VISIBLE
            mLeftInLowerLeftIv.visibility = View.VISIBLE
            mRightInLowerLeftIv.visibility = View.VISIBLE
        } else {
            mCenterInLowerLeftIv.visibility = View.GONE
            mLeftInLowerLeftIv.visibility = View.GONE
            mRightInLowerLeftIv.visibility = View.GONE
        }

        if (improveArea.showOutTopRight) {
            mCenterOutUpperRightIv.visibility = View.VISIBLE
            mLeftOutUpperRightIv.visibility = View.VISIBLE
            mRightOutUpperRightIv.visibility = View.VISIBLE
        } else {
            mCenterOutUpperRightIv.visibility = View.GONE
            mLeftOutUpperRightIv.visibility = View.GONE
            mRightOutUpperRightIv.visibility = View.GONE
        }

        if (improveArea.showOutBottomRight) {
            mCenterOutLowerRightIv.visibility = View.VISIBLE
            mLeftOutLowerRightIv.visibility = View.VISIBLE
            mRightOutLowerRightIv.visibility = View.VISIBLE
        } else {
            mCenterOutLowerRightIv.visibility = View.GONE
            mLeftOutLowerRightIv.visibility = View.GONE
            mRightOutLowerRightIv.visibility = View.GONE
        }

        if (improveArea.showOutTopLeft) {
            mCenterOutUpperLeftIv.visibility = View.VISIBLE
            mLeftOutUpperLeftIv.visibility = View.VISIBLE
            mRightOutUpperLeftIv.visibility = View.VISIBLE
        } else {
            mCenterOutUpperLeftIv.visibility = View.GONE
            mLeftOutUpperLeftIv.visibility = View.GONE
            mRightOutUpperLeftIv.visibility = View.GONE
        }

        if (improveArea.showOutBottomLeft) {
            mCenterOutLowerLeftIv.visibility = View.VISIBLE
            mLeftOutLowerLeftIv.visibility = View.VISIBLE
            mRightOutLowerLeftIv.visibility = View.VISIBLE
        } else {
            mCenterOutLowerLeftIv.visibility = View.GONE
            mLeftOutLowerLeftIv.visibility = View.GONE
            mRightOutLowerLeftIv.visibility = View.GONE
        }
    }

    private fun setUpBackground() {
        // Without a matched sensor the container gets a fixed light-blue background; otherwise it
        // uses the sensor's style.
        if (mSensorData == null) {
            mContainer.setBackgroundResource(R.color.tracker_light_blue_2)
        } else mContainer.loadTrackerBgStyleColor(mSensorData!!.style)
    }

    private fun setUpRecord() {
        mDayTimeTv.text = FormatterUtils.getDateFullFormatterForZoneId().print(DateTime(mBrushActivity.createTime))
        // Ratios become whole percentages, e.g. 0.456 × 100 = 45.6, which rounds to 46%.
        mCircularTv.text = "${(mBrushActivity.circular * 100).roundToInt()}%"
        mHorizontalTv.text = "${(mBrushActivity.horizontal * 100).roundToInt()}%"
        mVerticalTv.text = "${(mBrushActivity.vertical * 100).roundToInt()}%"

        // Posting defers the call until after layout, so the width is measured; read directly
        // during onCreate it would still be 0.
        mProgressMaxView.post {
            Timber.d("mProgressMaxView.width: ${mProgressMaxView.width}")
            calculatePosition(mProgressMaxView.width)
        }
    }

    private fun calculatePosition(maxWidth: Int) {
        // Skips everything when logDuration is 0. The double division would give NaN or infinity,
        // and roundToInt throws on NaN. The time labels and bar then keep their layout defaults.
        if (mBrushActivity.logDuration == 0) return
        // Example: maxWidth 600, logDuration 120, duration 90, start 20. Then percentage is 0.75
        // and progressWidth is 450, startPercentage is about 0.167 and startWidth is 100, and
        // endWidth is 600 - 450 - 100 = 50.
        val percentage = mBrushActivity.duration.toDouble() / mBrushActivity.logDuration
        Timber.d("logDuration: ${mBrushActivity.logDuration}")
        Timber.d("duration: ${mBrushActivity.duration}")
        Timber.d("percentage: $percentage")
        Timber.d("maxWidth: $maxWidth")
        val progressWidth = (maxWidth * percentage).roundToInt()
        Timber.d("progressWidth: $progressWidth")

        val startPercentage = mBrushActivity.start.toDouble() / mBrushActivity.logDuration
        Timber.d("startPercentage: $startPercentage")
        val startWidth = (maxWidth * startPercentage).roundToInt()
        Timber.d("startWidth: $startWidth")

        // This is the right-hand margin that fills the rest of the track. It goes negative if
        // start plus duration exceeds logDuration.
        val endWidth = maxWidth - progressWidth - startWidth
        Timber.d("endWidth: $endWidth")

        mStartTimeTv.text = "${mBrushActivity.start}${getString(R.string.sec_short)}"
        mEndTimeTv.text = "${mBrushActivity.end}${getString(R.string.sec_short)}"
        setProgressViewPosition(mProgressView, progressWidth, startWidth, endWidth)

        // The start label, text and divider are offset from the left by startWidth, so they line
        // up with the bar's left edge.
        setStartTimeTvMargin(startWidth, 0)
        setStartTvMargin(startWidth, 0)
        setStartDividerMargin(startWidth, 0)

        // The end views are anchored to the parent's end and offset from the right by endWidth, so
        // they line up with the bar's right edge.
        setEndTimeTvMargin(0, endWidth)
        setEndTvMargin(0, endWidth)
        setEndDividerMargin(0, endWidth)

        mTotalTimeTv.text = "${mBrushActivity.logDuration}${getString(R.string.sec_short)}"
        mEfficientTimeTv.text = "${mBrushActivity.duration}${getString(R.string.sec_short)}"
        mEfficiencyTv.text = "${(mBrushActivity.consistencyScore * 100).roundToInt()}%"
    }

    /**
     * New params replace whatever the layout file gave the view. The bar is length wide, 10 dp
     * tall and vertically centred, with left and right gaps set as margins.
     */
    private fun setProgressViewPosition(view: View, length: Int, left: Int, right: Int) {
        val layoutParams = RelativeLayout.LayoutParams(
                length, dipToPx(10f))
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
        layoutParams.setMargins(left, 0, right, 0)
        view.layoutParams = layoutParams
    }

    /**
     * ConstraintLayout's WRAP_CONTENT is the shared ViewGroup constant, so it is valid for these
     * RelativeLayout params. The label sits above the full-width track, aligned to the end.
     */
    private fun setEndTimeTvMargin(left: Int, right: Int) {
        val layoutParams = RelativeLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT)
        layoutParams.above(mProgressMaxView)
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END)
        layoutParams.setMargins(left, 0, right, 0)
        mEndTimeTv.layoutParams = layoutParams
    }

    /**
     * Like the end time label but placed below the track.
     */
    private fun setEndTvMargin(left: Int, right: Int) {
        val layoutParams = RelativeLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT)
        layoutParams.below(mProgressMaxView)
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END)
        layoutParams.setMargins(left, 0, right, 0)
        mEndTv.layoutParams = layoutParams
    }

    /**
     * A 2 × 8 dp tick above the track marks the bar's right edge.
     */
    private fun setEndDividerMargin(left: Int, right: Int) {
        val layoutParams = RelativeLayout.LayoutParams(
                dipToPx(2f), dipToPx(8f))
        layoutParams.above(mProgressMaxView)
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END)
        layoutParams.setMargins(left, 0, right, 0)
        mEndDividerView.layoutParams = layoutParams
    }

    /**
     * No alignment rule is added, so the view starts at the parent's left and only the margin
     * moves it.
     */
    private fun setStartTimeTvMargin(left: Int, right: Int) {
        val layoutParams = RelativeLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT)
        layoutParams.above(mProgressMaxView)
        layoutParams.setMargins(left, 0, right, 0)
        mStartTimeTv.layoutParams = layoutParams
    }

    /**
     * Like the start time label but placed below the track.
     */
    private fun setStartTvMargin(left: Int, right: Int) {
        val layoutParams = RelativeLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT)
        layoutParams.below(mProgressMaxView)
        layoutParams.setMargins(left, 0, right, 0)
        mStartTv.layoutParams = layoutParams
    }

    /**
     * A 2 × 8 dp tick above the track marks the bar's left edge.
     */
    private fun setStartDividerMargin(left: Int, right: Int) {
        val layoutParams = RelativeLayout.LayoutParams(
                dipToPx(2f), dipToPx(8f))
        layoutParams.above(mProgressMaxView)
        layoutParams.setMargins(left, 0, right, 0)
        mStartDividerView.layoutParams = layoutParams
    }

    private fun dipToPx(dpValue: Float): Int {
        val scale = resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 10 dp at density
        // 2.75 gives 27.5 + 0.5 = 28.
        return (dpValue * scale + 0.5f).toInt()
    }

    private fun setUpProfile() {
        // Does nothing when no cached profile matched the record. An empty name shows the "none"
        // string, and an empty image URL shows the default user icon.
        mProfileData?.run {
            if (firstName.isNotEmpty()) {
                mNameTv.text = firstName
            } else mNameTv.text = getString(R.string.none)

            if (profileImageUrl.isNotEmpty()) {
                mProfileImageIv.loadNetworkUrl(profileImageUrl)
            } else mProfileImageIv.setImageResource(R.drawable.icon_default_user_blue)
        }
    }
}
