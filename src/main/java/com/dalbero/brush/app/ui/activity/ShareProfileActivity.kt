/*
 * Fills a 28-day brushing summary layout from the ProfileData and SensorData in the launching
 * intent, then saves that layout as an image and passes the file path to SharePreviewActivity.
 * onCreate shows a loading dialog and fills the views through initView. onResume sizes the
 * container to the screen and, one second later, saves the image, hides the dialog, opens the
 * preview and finishes. onPause cancels a pending snapshot, and the next onResume schedules a new
 * one.
 */
package com.dalbero.brush.app.ui.activity

import android.os.Bundle
import android.os.Handler
import android.os.StrictMode
import android.util.DisplayMetrics

import com.dalbero.brush.R
import com.dalbero.brush.base.data.protocol.ProfileData
import com.dalbero.brush.base.data.protocol.SensorData
import com.dalbero.brush.base.ext.loadNetworkUrl
import com.dalbero.brush.base.ext.loadTrackerBgImage
import com.dalbero.brush.base.ext.loadTrackerBgStyleColor
import com.dalbero.brush.base.ui.activity.BaseActivity
import com.dalbero.brush.base.utils.FormatterUtils
import com.dalbero.brush.base.utils.ImageUtils

import kotlinx.android.synthetic.main.activity_share_profile.*

import kotlin.math.roundToInt

import org.jetbrains.anko.startActivity
import org.joda.time.DateTime

import timber.log.Timber

class ShareProfileActivity : BaseActivity() {

    private var mSensorData: SensorData? = null
    private var mProfileData: ProfileData? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_share_profile)
        // Replaces the whole process-wide VM policy with one that only turns on file URI exposure
        // detection.
        val builder = StrictMode.VmPolicy.Builder()
        builder.detectFileUriExposure()
        StrictMode.setVmPolicy(builder.build())

        // The dialog stays up until the delayed task in startShare hides it.
        mLoadingDialog.showLoading()


        initView()
    }

    /**
     * Holds the delayed snapshot task so that onPause can cancel it.
     */
    private val mHandler = Handler()

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning to this screen schedules a fresh snapshot.
        startShare()
    }

    override fun onPause() {
        super.onPause()
        // A null token removes every pending callback, so no snapshot, preview launch or finish
        // happens while paused.
        mHandler.removeCallbacksAndMessages(null)
    }

    private fun initView() {
        // A missing extra leaves the field null: a null profile skips every stat below, and null
        // sensor data falls back to the plain background colour.
        mProfileData = intent.getParcelableExtra<ProfileData>("profile_data")
        mSensorData = intent.getParcelableExtra<SensorData>("sensor_data")


        mProfileData?.let {profileData ->
            val now = DateTime.now()
            val lastDays = 28
            // The range runs from 28 days before now to today; only the end date includes the
            // year.
            val daysPeriodStr = FormatterUtils.getMonthDayShortFormatterForZoneId().print(now.minusDays(lastDays)) +
                    " - " + FormatterUtils.getMonthDayYearShortFormatterForZoneId().print(now)

            mTimeTv.text = daysPeriodStr
            mLastDaysTv.text = getString(R.string.in_the_last_28_days, lastDays)
            if (profileData.firstName.length > 0) {
                mNameTv.text = profileData.firstName
            } else {
                mNameTv.text = getString(R.string.none)
            }

            if (profileData.profileImageUrl.length > 0) {
                mProfileImageIv.loadNetworkUrl(profileData.profileImageUrl)
            } else {
                mProfileImageIv.setImageResource(R.drawable.icon_default_user_blue)
            }

            // countScore is scaled to days and capped only from above, e.g. 0.8 gives 22.4, shown
            // as 22, while 1.1 gives 31, shown as 28.
            var brushRate = (profileData.countScore * lastDays).roundToInt()
            if (brushRate > lastDays) {
                brushRate = lastDays
            }
            mBrushCountTv.text = brushRate.toString()

            // durationScore is scaled to 120 seconds; 120 or more gets a "+", e.g. 1.1 gives
            // "132+".
            val brushDuration = (profileData.durationScore * 120).roundToInt()

            if (brushDuration >= 120) {
                mBrushDurationTv.text = brushDuration.toString() + "+" + getString(R.string.sec_short)
            } else {
                mBrushDurationTv.text = brushDuration.toString() + getString(R.string.sec_short)
            }

            // For example, 0.734 shows as "73%", and anything that rounds to 100 or more shows as
            // "100%".
            val quadrantScore = (profileData.quadrantScore * 100).roundToInt()

            if (quadrantScore >= 100) {
                mQuadrantTv.text = "100%"
            } else {
                mQuadrantTv.text = quadrantScore.toString() + "%"
            }

            val consistencyScore = (profileData.consistencyScore * 100).roundToInt()

            if (consistencyScore >= 100) {
                mEfficiencyTv.text = "100%"
            } else {
                mEfficiencyTv.text = consistencyScore.toString() + "%"
            }


            when {
                // The branch order matters: null, then a nonzero score of at least 0.5 (top), then
                // exactly 0.0 (no rank), and any other value falls to a fixed bottom 50%.
                profileData.rankScore == null -> { mTopTv.text = getString(R.string.default_slash); mTopContentTv.text = getString(R.string.no_recent_rank) }
                profileData.rankScore != 0.0 && profileData.rankScore!! >= 0.5 -> {
                    // A score above 1 shows top 1%. Otherwise rank = 100 - score*100, e.g. 0.87
                    // gives top 13%, and 1.0 gives 0, which is raised to 1.
                    val rank = if (profileData.rankScore!! > 1) {
                        1
                    } else {
                        val realRank = (100 - profileData.rankScore!! * 100).roundToInt()
                        if (realRank == 0) {
                            1
                        } else {
                            realRank
                        }
                    }

                    mTopTv.text = getString(R.string.top_format, rank.toString() + "%")

                    // Shows the complement of rank, e.g. a rank of 13 gives 87%.
                    mTopContentTv.text = getString(R.string.share_top_format, (100-rank).toString() + "%")
                }

                profileData.rankScore == 0.0 -> {
                    mTopTv.text = getString(R.string.default_slash)
                    mTopContentTv.text = getString(R.string.no_recent_rank)
                }

                else -> {
                    mTopTv.text = getString(R.string.bottom_format, "50%")
                    mTopContentTv.text = getString(R.string.share_bottom_format, "50%")
                }

            }
        }

        if (mSensorData == null) {
            mSensorBgIv.setBackgroundResource(R.color.tracker_light_blue_2)
            mContainer.setBackgroundResource(R.color.tracker_light_blue_2)
        } else {
            mSensorBgIv.loadTrackerBgImage(mSensorData!!.style)
            mContainer.loadTrackerBgStyleColor(mSensorData!!.style)
        }
    }

    private fun startShare() {
        val dm = DisplayMetrics()
        // Screen size in pixels of the default display, passed to ImageUtils.layoutView for the
        // container.
        windowManager.defaultDisplay.getMetrics(dm)
        val width = dm.widthPixels
        val height = dm.heightPixels

        ImageUtils.layoutView(mContainer, width, height)

        // The image is saved one second later. The preview receives the file path and the sensor
        // data, and finish removes this screen.
        mHandler.postDelayed({
            val picPath = ImageUtils.viewSaveToImage(mContainer, "truthbrush")
            Timber.d("picPath: $picPath")

            mLoadingDialog.hideLoading()

            startActivity<SharePreviewActivity>(
                "file_location" to picPath,
                "sensor_data" to mSensorData
            )

            finish()
        }, 1000)

    }

}
