/*
 * Base bottom sheet that creates its loading dialog together with each view and clears the
 * collected subscriptions when that view is destroyed.
 */
package com.dalbero.brush.base.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dalbero.brush.base.widgets.ProgressLoading
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import io.reactivex.disposables.CompositeDisposable

/**
 * Base bottom sheet: a loading dialog and the subscriptions that end with the sheet's view.
 */
open class BaseBottomSheetDialogFragment : BottomSheetDialogFragment() {

    protected lateinit var mLoadingDialog: ProgressLoading
    /**
     * Cleared rather than disposed when the view is destroyed, so it stays usable if the sheet
     * creates its view again.
     */
    protected val compositeDisposable = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Made in onCreateView, where a context is attached; reading mLoadingDialog before this
        // point throws.
        mLoadingDialog = ProgressLoading.create(requireContext())
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroyView() {
        compositeDisposable.clear()
        super.onDestroyView()
    }
}
