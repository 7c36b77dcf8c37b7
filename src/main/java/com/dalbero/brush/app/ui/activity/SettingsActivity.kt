/*
 * Shows the app's settings screen, where each tappable row either opens another screen, opens a
 * web page in the browser or starts an email. One click listener serves every row and picks the
 * action by view id. Sign-out first asks for confirmation in a dialog. It then fetches an id token
 * and asks the server to delete this device's registration. Whatever the result, it clears the
 * user's local state and brings the main screen back to the top.
 */
package com.dalbero.brush.app.ui.activity

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.Toast

import com.afollestad.materialdialogs.MaterialDialog
import com.dalbero.brush.R
import com.dalbero.brush.app.data.repository.AppRepository
import com.dalbero.brush.base.common.AppManager
import com.dalbero.brush.base.ui.activity.BaseActivity
import com.dalbero.brush.base.utils.DeviceUtils
import com.dalbero.brush.hardware.ui.activity.ManageDentistActivity
import com.dalbero.brush.hardware.ui.activity.ManageDeviceActivity
import com.dalbero.brush.hardware.ui.activity.ManageProfileActivity
import com.dalbero.brush.provider.cache.GlobalCache
import com.dalbero.brush.provider.sp.SharedPreferencesHelper
import com.dalbero.brush.user.service.UserService
import com.dalbero.brush.user.ui.activity.AccountActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.net.URLEncoder

import kotlinx.android.synthetic.main.activity_settings.*

import org.jetbrains.anko.browse
import org.jetbrains.anko.email
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivity

import retrofit2.Response

import timber.log.Timber

/**
 * Implements View.OnClickListener itself, so the single onClick below receives clicks from every
 * row that initView registers.
 */
class SettingsActivity : BaseActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        initView()
    }

    /**
     * Must run after setContentView, because the synthetic view properties are looked up in the
     * inflated layout.
     */
    private fun initView() {
        mAccountContainer.setOnClickListener(this)
        mManageProfileContainer.setOnClickListener(this)
        mManageDeviceContainer.setOnClickListener(this)
        mNotificationContainer.setOnClickListener(this)
        mDataContainer.setOnClickListener(this)
        mTcContainer.setOnClickListener(this)
        mFeedbackContainer.setOnClickListener(this)
        mSignOutTv.setOnClickListener(this)
        // versionName from AndroidManifest.xml
        val versionName = packageManager.getPackageInfo(packageName, 0).versionName
        // The format string from resources is filled with the manifest versionName by
        // String.format.
        mVersionTv.text = resources.getString(R.string.version_number_format).format(versionName)
    }

    /**
     * Compares the clicked view's id against each row's id in turn; a view whose id matches none
     * of them does nothing.
     */
    override fun onClick(view: View) {
        when (view.id) {
            mAccountContainer.id -> {
                startActivity<AccountActivity>()
            }
            mManageProfileContainer.id -> {
                startActivity<ManageProfileActivity>()
            }
            mManageDeviceContainer.id -> {
                startActivity<ManageDeviceActivity>()
            }
            mDataContainer.id -> {
                startActivity<ManageDentistActivity>()
            }
            mNotificationContainer.id -> {
                // TODO
                val message = "TODO"
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
            }
            mTcContainer.id -> {
                val url = "https://toothcare.example/terms_and_conditions_cn_en20.html"
                browse(url, false)
            }
            mFeedbackContainer.id -> {
                email("support@toothcare.example", "爱牙精灵反馈")
            }
            mSignOutTv.id -> {
                // The label is wrapped in an HTML font colour tag so that Html.fromHtml renders
                // the confirm button's text in that colour.
                var yesText = "<font color='#FF3B30'>${getString(R.string.log_out)}</font>"
                MaterialDialog(this).show {
                    title(R.string.logout)
                    message(text = getString(R.string.logout_from_dalbero))
                    // deleteMobile only runs when the user confirms; the negative button just
                    // dismisses the dialog.
                    positiveButton(text = Html.fromHtml(yesText), click = {
                        deleteMobile()
                    })
                    negativeButton(R.string.cancel)
                }
            }
        }
    }

    /**
     * Unregisters this device on the server, then logs out on every outcome, because both the
     * success consumer and the error consumer end by calling logout.
     */
    private fun deleteMobile() {
        mLoadingDialog.showLoading()
        // The stored user id is percent-encoded with UTF-8 before it is handed to the repository.
        val encodeUserId = URLEncoder.encode(SharedPreferencesHelper.userId, "UTF-8")
        val deviceId = DeviceUtils.getDeviceId(this)

        Timber.d("deviceId: $deviceId")

        // flatMap means the delete request starts only after getIdToken emits, and the emitted
        // token is passed as its third argument. bindToLifecycle ties the subscription to this
        // activity's lifecycle. subscribeOn(io) keeps the network work off the UI thread, and
        // observeOn(main) lets the dialog and logout touch views safely.
        UserService.instance
                .getIdToken()
                .flatMap { AppRepository().deleteMobile(deviceId, encodeUserId, it) }
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(Consumer<Response<Void>> {
                    mLoadingDialog.hideLoading()
                    // A non-2xx response is only logged with its error body; it still falls
                    // through to logout.
                    if (it.isSuccessful) {
                        Timber.d("delete device success")
                    } else {
                        Timber.d("delete device fail, ${it.errorBody()?.string()}")
                    }
                    logout()
                }, Consumer<Throwable> { t ->
                    Timber.d(t)
                    mLoadingDialog.hideLoading()
                    // do logout anyway
                    logout()
                }, Action { })
    }

    /**
     * Signs out, finishes the tracked activities, wipes preferences and the global cache, removes
     * notifications, and only then starts MainActivity, so the new screen sees the cleared state.
     */
    private fun logout() {
        UserService.instance.signOut()
        AppManager.instance.finishAllActivity()
        SharedPreferencesHelper.clear()
        GlobalCache.clearLocalCache()

        // Delete this app's push notifications after logging out
        resetBadgeCounterOfPushMessages()

        // Bring MainActivity to the top, clearing the activities above it
        val intent = intentFor<MainActivity>()
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
    }

    /**
     * NotificationManager.cancelAll removes every notification this app has posted, so none remain
     * from the signed-out account.
     */
    private fun resetBadgeCounterOfPushMessages() {
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancelAll()
    }
}
