/*
 * Previews an image whose file path arrives as an intent extra, and lets the user share it. If
 * SensorData was passed, it styles the next button. A throttled click turns the file into a
 * FileProvider content URI and sends it through an ACTION_SEND chooser.
 */
package com.dalbero.brush.app.ui.activity

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.StrictMode
import androidx.core.content.FileProvider

import com.dalbero.brush.R
import com.dalbero.brush.base.data.protocol.SensorData
import com.dalbero.brush.base.ext.loadTrackerStyle
import com.dalbero.brush.base.ext.setThrottledOnClickListener
import com.dalbero.brush.base.ui.activity.BaseActivity

import java.io.File

import kotlinx.android.synthetic.main.activity_share_preview.*

import timber.log.Timber

class SharePreviewActivity : BaseActivity() {

    /**
     * Stays null unless the launching intent carries a "sensor_data" extra.
     */
    private var mSensorData: SensorData? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_preview)

        // setVmPolicy replaces the process-wide VM policy, so after this only file URI exposure
        // detection is active.
        val builder = StrictMode.VmPolicy.Builder()
        builder.detectFileUriExposure()
        StrictMode.setVmPolicy(builder.build())

        initView()
    }

    private fun initView() {

        val imagePath = intent.getStringExtra("file_location")
        // decodeFile returns null when the file is missing or cannot be decoded, which leaves the
        // preview empty.
        mSharePreviewIv.setImageBitmap(BitmapFactory.decodeFile(imagePath))

        if (intent.hasExtra("sensor_data")) {
            mSensorData = intent.getParcelableExtra("sensor_data")
        }
        // Without sensor data, the button keeps its layout's default style.
        if (mSensorData != null) {
            mNextBtn.loadTrackerStyle(mSensorData!!.style)
        }
        mNextBtn.setThrottledOnClickListener {
            shareImage()
        }
    }

    private fun shareImage() {
        val imagePath = intent.getStringExtra("file_location")
        // The authority is the package name plus a fixed suffix. getUriForFile throws
        // IllegalArgumentException if no provider with that authority covers the file.
        val imageUri = FileProvider.getUriForFile(this, "$packageName.candifileprovider", File(imagePath))
        Timber.d("imageUri: $imageUri")
        // This local val shadows the activity's own intent property for the rest of the method.
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_STREAM, imageUri)
        // The read grant lets whichever app the user picks open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.type = "image/*"
        startActivity(Intent.createChooser(intent, getString(R.string.share_to)))
    }

}
