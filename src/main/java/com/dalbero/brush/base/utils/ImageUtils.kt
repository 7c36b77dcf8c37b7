package com.dalbero.brush.base.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Environment
import android.view.View
import java.io.File
import java.io.FileOutputStream

/**
 * Turns a view into an image file, for sharing.
 */
object ImageUtils {

    /**
     * Measures and lays the view out at the given size, so it can be drawn though it is not shown.
     */
    fun layoutView(view: View, width: Int, height: Int) {
        view.layout(0, 0, width, height)
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST))
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
    }

    /**
     * Draws the view into a PNG file in the app's external pictures folder and returns the file's path.
     */
    fun viewSaveToImage(view: View, name: String): String {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val dir = view.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: view.context.filesDir
        val file = File(dir, "$name.png")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.absolutePath
    }
}
