package com.dalbero.brush.hardware.ui.fragment

import io.reactivex.functions.Action

internal object SetupTrackerProfileBottomSheetDialogFragmentAddProfileWithImageServerCallDisposableClosure4 : Action {
    override fun run() {
    }
}
