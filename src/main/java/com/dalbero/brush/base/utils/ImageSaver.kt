package com.dalbero.brush.base.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File

/**
 * Reads an image that the app keeps in its own files folder, by file name.
 */
class ImageSaver(private val context: Context) {

    private var fileName = ""

    fun setFileName(name: String): ImageSaver {
        fileName = name
        return this
    }

    fun load(): Bitmap? = BitmapFactory.decodeFile(File(context.filesDir, fileName).absolutePath)
}
