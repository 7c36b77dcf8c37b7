/*
 * Base activity that applies the white theme and registers itself with AppManager from creation
 * until destruction. It reports page start and end to JAnalytics on resume and pause. It builds a
 * ProgressLoading dialog in onCreate for subclasses to drive. It also offers a permission helper
 * and an error dialog builder that falls back to generic strings.
 */
package com.dalbero.brush.base.ui.activity

import android.os.Bundle
import cn.jiguang.analytics.android.api.JAnalyticsInterface
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.dalbero.brush.base.R
import com.dalbero.brush.base.common.AppManager
import com.dalbero.brush.base.common.BaseApplication
import com.dalbero.brush.base.widgets.ProgressLoading
import com.tbruyelle.rxpermissions2.RxPermissions
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity

/**
 * Base View Class (Activity)
 * */
open class BaseActivity : RxAppCompatActivity() {

    protected lateinit var mLoadingDialog: ProgressLoading
    private lateinit var mRxPermissions: RxPermissions

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so the window and inflated views pick it up.
        setTheme(R.style.AppTheme_White)
        super.onCreate(savedInstanceState)
        mLoadingDialog = ProgressLoading.create(this)
        AppManager.instance.addActivity(this)
    }

    override fun onResume() {
        super.onResume()
        sendScreenTrackStart()
    }

    override fun onPause() {
        super.onPause()
        sendScreenTrackStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        AppManager.instance.finishActivity(this)
    }

    fun getRxPermission(): RxPermissions {
        // Each call builds a new RxPermissions bound to this activity and replaces the stored one.
        mRxPermissions = RxPermissions(this)
        return mRxPermissions
    }

    /**
     * A null title or message falls back to the generic error strings. The dialog is shown and
     * then returned so callers can keep and update it.
     */
    protected fun showErrorDialog(title: String? = null, message: String? = null): MaterialDialog {
        val dialog = MaterialDialog(this)
        // Binding the dialog to this activity's lifecycle ties its dismissal to the activity being
        // destroyed.
        dialog.lifecycleOwner(this)

        if (title != null) {
            dialog.title(text = title)
        } else {
            dialog.title(res = R.string.error_generic_title)
        }
        if (message != null) {
            dialog.message(text = message)
        } else {
            dialog.message(res = R.string.error_generic_message)
        }
        dialog.positiveButton(res = R.string.ok)

        dialog.show()
        return dialog
    }

    private fun sendScreenTrackStart() {
        // The canonical class name is the page name, so each subclass is tracked as its own
        // screen.
        JAnalyticsInterface.onPageStart(BaseApplication.context, javaClass.canonicalName)
    }

    private fun sendScreenTrackStop() {
        JAnalyticsInterface.onPageEnd(BaseApplication.context, javaClass.canonicalName)
    }
}
