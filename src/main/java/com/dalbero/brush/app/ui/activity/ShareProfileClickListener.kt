/*
 * Handles a click on the profile screen by asking for storage read and write permission. Once the
 * request reports granted, it opens the share screen with the activity's profile and sensor data.
 * A refusal or an error from the request is only logged, and nothing opens.
 */
package com.dalbero.brush.app.ui.activity

import android.Manifest
import android.view.View
import org.jetbrains.anko.startActivity
import timber.log.Timber

internal class ShareProfileClickListener(private val activity: HomeProfileActivity) : ((View) -> Unit) {

  override fun invoke(view: View) {

    activity.getRxPermission()
      .request(Manifest.permission.READ_EXTERNAL_STORAGE,
               Manifest.permission.WRITE_EXTERNAL_STORAGE)
      .subscribe({ granted ->

                   if (granted) {

                     // The share screen has to read these same two extra keys to get the data.
                     activity.startActivity<ShareProfileActivity>("profile_data" to activity.mProfileData,
                                                                  "sensor_data" to activity.mSensorData)
                   } else {

                     // Logging is the only response to a refusal, so the click appears to do
                     // nothing.
                     Timber.d("share request permission fail")
                   }
                 },
                 { throwable ->

                   Timber.d("share request permission ${throwable.message}")
                 })
  }
}
