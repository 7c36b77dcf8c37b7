package com.dalbero.brush.app.ui.activity

import android.view.View

import org.jetbrains.anko.startActivity

import timber.log.Timber

class RecordDetailActivitySetUpShareClosure(val activity: RecordDetailActivity) : (View) -> Unit {

    override fun invoke(it: View) {
        activity.rxPermission.request(
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe({ granted ->
                    if (granted) {
                        activity.startActivity<ShareRecordActivity>("record_data" to activity.mBrushActivity)
                    } else {
                        Timber.d("${"share request permission fail"}")
                    }
                }, { throwable ->
                    Timber.d("${"share request permission ${throwable.message}"}")
                })
    }
}
