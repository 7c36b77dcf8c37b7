/*
 * Decides where the app goes when it is launched. With no stored user id it opens the intro. A
 * launch from a push notification carries a profile id and timestamp, either as plain extras or
 * inside a MiPushMessage. In that case the presenter fetches the matching record, and the detail
 * screen opens from the result callback. Anything else goes to home. The presenter can only call
 * back because injectComponent sets this activity as its view.
 */
package com.dalbero.brush.app.ui.activity

import android.content.Intent
import android.os.Bundle
import com.dalbero.brush.R
import com.dalbero.brush.app.injection.component.DaggerAppModuleComponent
import com.dalbero.brush.app.presenter.GetRecordPresenter
import com.dalbero.brush.app.presenter.view.GetRecordView
import com.dalbero.brush.base.data.protocol.BrushActivity
import com.dalbero.brush.base.presenter.view.BaseView
import com.dalbero.brush.base.ui.activity.BaseMvpActivity
import com.dalbero.brush.hardware.injection.module.HardwareRestModule
import com.dalbero.brush.provider.sp.SharedPreferencesHelper
import com.xiaomi.mipush.sdk.MiPushMessage
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivity
import org.joda.time.DateTime
import timber.log.Timber

class MainActivity : BaseMvpActivity<GetRecordPresenter>(), GetRecordView {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)

        checkUserState()
    }

    private fun checkUserState() {
        // An empty stored user id counts as signed out, so the intro opens and this activity
        // finishes.
        if (SharedPreferencesHelper.userId.isEmpty()) {
            gotToIntro()
        } else {
            Timber.d("userId: ${SharedPreferencesHelper.userId}")
            // Opened from a push notification carrying the record to show
            if (intent.extras != null && intent.hasExtra("profileid")
                    && intent.hasExtra("timestamp")) {
                Timber.d("[push] EXTRA_PROFILE_ID, EXTRA_TIMESTAMP")

                val profileId = intent.getStringExtra("profileid")
                val startTime = intent.getStringExtra("timestamp")

                if (profileId != null && startTime != null) {
                    getMonthRecord(profileId, startTime)
                }
            } else if (intent.hasExtra("key_message")) {
                Timber.d("[push] PushMessageHelper.KEY_MESSAGE")
                val message = intent.getSerializableExtra("key_message")
                if (message is MiPushMessage) {
                    if (message.extra != null && !message.extra["profileid"].isNullOrEmpty()
                            && !message.extra["timestamp"].isNullOrEmpty()) {
                        val profileId = message.extra["profileid"]
                        val startTime = message.extra["timestamp"]

                        if (profileId != null && startTime != null) {
                            getMonthRecord(profileId, startTime)
                        }
                    } else goToHome()
                } else goToHome()
            } else {
                goToHome()
            }

        }
    }

    private fun getMonthRecord(profileId: String, startTime: String) {
        Timber.d("[push] profileId: $profileId")
        Timber.d("[push] startTime: $startTime")
        // The query window runs from the timestamp to 100 ms later, e.g. 10:00:00.000 to
        // 10:00:00.100, so only a record starting at that instant matches. The timestamp string
        // must be parseable by the DateTime constructor.
        mPresenter.getMonthRecordList(profileId,
                DateTime(startTime),
                DateTime(startTime).plusMillis(100))
    }

    private fun gotToIntro() {
        startActivity<IntroActivity>()
        finish()
    }

    private fun goToHome() {
        val intent = intentFor<HomeActivity>()
        // Together these flags reuse an existing HomeActivity on the stack and clear the
        // activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finish()
    }

    override fun injectComponent() {
        DaggerAppModuleComponent.builder()
                .activityComponent(mActivityComponent)
                .hardwareRestModule(HardwareRestModule())
                .build()
                .inject(this)

        // Without this assignment the presenter would have no view to deliver results or errors
        // to.
        mPresenter.mView = this
    }

    override fun onGetMonthRecordResult(records: List<BrushActivity>) {
        Timber.d("onGetMonthRecordResult: $records")

        // Only the first record is shown, flagged as coming from a push. An empty result falls
        // back to home, and this activity finishes either way.
        if (records.isNotEmpty()) {
            startActivity<RecordDetailActivity>(
                    "record_data" to records[0],
                    "is_from_push" to true
            )
        } else goToHome()
        finish()
    }

    /**
     * Every failure routes to home, and the message and error are ignored.
     */
    override fun onError(message: String?, errorCode: Int, e: Throwable?) {
        goToHome()
    }
}
