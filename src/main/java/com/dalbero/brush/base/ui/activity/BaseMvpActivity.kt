/*
 * Extends the base activity for MVP screens. After the base setup, it builds a Dagger activity
 * component from the application's app component. It then has the subclass inject itself, which
 * fills mPresenter. Loading calls go through the shared loading dialog. Errors either post a
 * sign-in redo event on the bus or show a single reused error dialog.
 */
package com.dalbero.brush.base.ui.activity

import android.os.Bundle
import com.afollestad.materialdialogs.MaterialDialog
import com.dalbero.brush.base.R
import com.dalbero.brush.base.common.BaseApplication
import com.dalbero.brush.base.injection.component.ActivityComponent
import com.dalbero.brush.base.injection.component.DaggerActivityComponent
import com.dalbero.brush.base.injection.module.ActivityModule
import com.dalbero.brush.base.injection.module.LifecycleProviderModule
import com.dalbero.brush.base.presenter.BasePresenter
import com.dalbero.brush.base.presenter.view.BaseView
import com.dalbero.brush.base.rx.rxbus.RxBus
import com.dalbero.brush.base.rx.rxbus.SignInEventType
import javax.inject.Inject
import timber.log.Timber

/**
 * Base View Class(Activity) for MVP Pattern
 * */
abstract class BaseMvpActivity<T : BasePresenter<*>> : BaseActivity(), BaseView {

    lateinit var mActivityComponent: ActivityComponent
    /**
     * Filled by injection during injectComponent. Reading it before then throws an
     * uninitialized-property exception.
     */
    @Inject lateinit var mPresenter: T

    /**
     * Keeps the last error dialog so repeated errors can update it instead of stacking new
     * dialogs.
     */
    private var errorDialog: MaterialDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The component must exist before injectComponent runs, since subclasses inject through
        // it.
        initActivityInjection()
        injectComponent()
    }

    private fun initActivityInjection() {
        mActivityComponent = DaggerActivityComponent.builder()
                .appComponent((application as BaseApplication).appComponent)
                .activityModule(ActivityModule(this))
                .lifecycleProviderModule(LifecycleProviderModule(this))
                .build()
    }

    abstract fun injectComponent()

    override fun showLoading() {
        mLoadingDialog.showLoading()
    }

    override fun hideLoading() {
        mLoadingDialog.hideLoading()
    }

    /**
     * For example, errorCode 499 posts SIGN_IN_REDO and shows nothing. Any other code with a null
     * message shows, or updates, the dialog with the generic text.
     */
    override fun onError(message: String?, errorCode: Int, e: Throwable?) {

        // 499 signals an authentication error: ask for a new sign-in
        if (errorCode == 499) {
            Timber.d("auth error")
            RxBus.instance.postRxEvent(SignInEventType.SIGN_IN_REDO)
            return
        }

        // While the previous dialog is still showing, only its message changes. A dismissed dialog
        // is replaced by a new one.
        if (this.errorDialog != null && this.errorDialog!!.isShowing) {
            Timber.d("onError: already show dialog.")
            //update the error message to the text
            this.errorDialog!!.message(text = message?: resources.getString(R.string.error_generic_message))
        } else {
            Timber.d("onError: FirstTime show dialog.")
            // The title is left null, so the new dialog uses the generic error title.
            this.errorDialog = showErrorDialog(message = message)
        }
    }
}
