/*
 * Loads remote images into views with Glide, fetches bitmaps synchronously, and shrinks local
 * picture files. Synchronous downloads and compression are capped at 200 by 200. compressImage
 * shrinks the file with Compressor, then reads the EXIF orientation from a path. If the picture
 * was taken rotated, it passes the bitmap to rotatingImageView, which returns an upright copy and
 * recycles the original.
 */
package com.dalbero.brush.base.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget

import id.zelory.compressor.Compressor

import java.io.File
import java.io.IOException
import java.util.concurrent.ExecutionException

import timber.log.Timber

object GlideUtils {

    /**
     * These limits bound both the Glide downloads and the Compressor output, so no bitmap returned
     * here is larger than 200 on either side.
     */
    private val MAX_WIDTH = 200
    private val MAX_HEIGHT = 200

    /**
     * Load image
     */
    fun loadImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context)
                .load(url)
                .into(imageView)
    }

    fun loadImageFitCenter(context: Context, url: String, imageView: ImageView) {
        Glide.with(context)
                .load(url)
                .fitCenter()
                .into(imageView)
    }

    fun loadUrlImage(context: Context, url: String,
                     imageView: ImageView) {
        // The image goes into a SimpleTarget and is set on the view by hand in the callback,
        // instead of binding the request to the view directly.
        Glide.with(context)
                .load(url)
                .centerCrop()
                .into(object : SimpleTarget<GlideDrawable>() {
                    override fun onResourceReady(resource: GlideDrawable,
                                                 glideAnimation: GlideAnimation<in GlideDrawable>) {
                        imageView.setImageDrawable(resource)
                    }
                })
    }

    @Throws(InterruptedException::class, ExecutionException::class)
    fun downloadImage(context: Context, url: String): Bitmap {
        // get() blocks the calling thread until the decode finishes. A failed load comes out as
        // ExecutionException, and an interrupted wait as InterruptedException.
        val bitmap = Glide.with(context)
                .load(url)
                .asBitmap()
                .into(MAX_WIDTH, MAX_HEIGHT)
                .get()

        // byteCount is the bitmap's memory size, which depends on its pixel config as well as its
        // dimensions.
        Timber.d("downloadImage: " + bitmap.byteCount)

        return bitmap
    }

    @Throws(InterruptedException::class, ExecutionException::class)
    fun downloadImage(context: Context, url: Uri): Bitmap {
        val bitmap = Glide.with(context)
                .load(url)
                .asBitmap()
                .into(MAX_WIDTH, MAX_HEIGHT)
                .get()

        Timber.d("downloadImage: " + bitmap.byteCount)

        return bitmap
    }


    /**
     * file is the image that gets compressed, while currentPath is only used to read EXIF data.
     * Both should point to the same picture, or the rotation will be taken from the wrong image.
     */
    fun compressImage(file: File, currentPath: String, context: Context): Bitmap? {
        val bitmap = Compressor(context).setMaxHeight(MAX_HEIGHT).setMaxWidth(MAX_WIDTH)
                .setCompressFormat(Bitmap.CompressFormat.JPEG)
                .compressToBitmap(file)

        Timber.d("compressImage: " + bitmap.byteCount)

        // Only a reading of 90, 180 or 270 causes a rotated copy to be made. A reading of 0
        // returns the compressed bitmap as it is.
        val degree = readPictureDegree(currentPath)
        if (degree != 0) {
            //旋转照片角度
            return rotatingImageView(degree, bitmap)
        } else {
            return bitmap
        }
    }

    /**
     * 读取图片属性：旋转的角度
     * @param path 图片绝对路径
     * @return degree旋转的角度
     */
    private fun readPictureDegree(path: String): Int {
        // The default of 0 covers a normal orientation, a missing tag, the flipped or transposed
        // orientations, and any file that cannot be read.
        var degree = 0
        try {
            val exifInterface = ExifInterface(path)
            val orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)
            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> degree = 90
                ExifInterface.ORIENTATION_ROTATE_180 -> degree = 180
                ExifInterface.ORIENTATION_ROTATE_270 -> degree = 270
            }
        } catch (e: IOException) {
            // If the file cannot be read, the degree stays 0, so the image is left unrotated
            // instead of the call failing.
            e.printStackTrace()
        }

        Timber.d("readPictureDegree: " + degree)

        return degree
    }


    /**
     * 旋转照片

     * @param angle 角度
     * *
     * @param bitmap 需要划转的bitmap
     * *
     * @return Bitmap返回bitmap
     */
    private fun rotatingImageView(angle: Int, bitmap: Bitmap): Bitmap {

        Timber.d("rotatingImageView: " + angle)

        //旋转图片 动作
        val matrix = Matrix()
        // A positive angle turns the image clockwise on screen. For example, 90 turns a 200x150
        // bitmap into a 150x200 one.
        matrix.postRotate(angle.toFloat())

        // 创建新的图片
        var returnBm: Bitmap? = null
        try {
            // Passing true applies filtering, which smooths the pixels during the rotated copy.
            returnBm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width,
                    bitmap.height, matrix, true)
        } catch (e: OutOfMemoryError) {
            // 没做处理
        }

        // If the copy ran out of memory, the unrotated input is returned instead.
        if (returnBm == null) {
            returnBm = bitmap
        }
        // createBitmap may hand back the same instance. The source is recycled only when a
        // separate bitmap was produced, so the caller never receives a recycled bitmap.
        if (bitmap != returnBm) {
            bitmap.recycle()
        }
        return returnBm
    }
}
