/*
 * Acts on a choice in the photo-source list. Index 0 picks from the gallery and index 1 takes a
 * camera photo, both cropped with the fragment's mCropOptions into imageUri, and then the list's
 * dialog is dismissed. Other indexes do nothing. If takePhoto is null, nothing starts, but the
 * dialog still closes.
 */
package com.dalbero.brush.hardware.ui.fragment

import android.net.Uri
import com.afollestad.materialdialogs.MaterialDialog

internal class PhotoOptionSelection(
    private val showingDialog: MaterialDialog,
    private val fragment: ManageProfileBottomDialogFragment,
    private val items: List<*>,
    private val imageUri: Uri
) : Function3<MaterialDialog, Int, CharSequence, Unit> {
    override fun invoke(dialog: MaterialDialog, index: Int, text: CharSequence) {
        when(index) {
            0 -> {                          // pick from gallery
                fragment.takePhoto?.onPickFromGalleryWithCrop(imageUri, fragment.mCropOptions)
                showingDialog.dismiss()
            }
            1 -> {                          // take photo
                fragment.takePhoto?.onPickFromCaptureWithCrop(imageUri, fragment.mCropOptions)
                showingDialog.dismiss()
            }
            else -> {}
        }
    }
}
