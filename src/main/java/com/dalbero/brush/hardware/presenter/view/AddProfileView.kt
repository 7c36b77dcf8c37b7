/*
 * Callbacks through which a presenter reports a created ProfileData and whether an image upload
 * succeeded.
 */
package com.dalbero.brush.hardware.presenter.view

import com.dalbero.brush.base.data.protocol.ProfileData
import com.dalbero.brush.base.presenter.view.BaseView

interface AddProfileView : BaseView {

    fun onAddProfileResult(result: ProfileData)

    fun onUploadImageResult(result: Boolean)
}
