/*
 * Callbacks giving a profile screen success flags for editing, removing, and uploading an image.
 */
package com.dalbero.brush.hardware.presenter.view

import com.dalbero.brush.base.presenter.view.BaseView

interface ProfileDetailView : BaseView {

    fun onEditProfileResult(result : Boolean)

    fun onRemoveProfileResult(result: Boolean)

    fun onUploadImageResult(result: Boolean)
}
