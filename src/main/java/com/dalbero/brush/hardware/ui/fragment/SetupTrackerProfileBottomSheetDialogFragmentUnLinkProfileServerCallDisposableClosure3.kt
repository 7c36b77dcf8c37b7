package com.dalbero.brush.hardware.ui.fragment

import io.reactivex.functions.Action

internal object SetupTrackerProfileBottomSheetDialogFragmentUnLinkProfileServerCallDisposableClosure3 : Action {
    override fun run() {
    }
}
