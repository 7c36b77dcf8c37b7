// Stand-in for TakePhoto's com.jph.takephoto.app (TakePhoto, TakePhotoImpl): gallery and camera intents, crop, compress.
@file:Suppress("DEPRECATION")
package com.jph.takephoto.app

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import androidx.fragment.app.Fragment
import com.jph.takephoto.compress.CompressConfig
import com.jph.takephoto.model.CropOptions
import com.jph.takephoto.model.TImage
import com.jph.takephoto.model.TResult
import com.jph.takephoto.model.TakePhotoOptions
import id.zelory.compressor.Compressor
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

interface TakePhoto {
    fun onCreate(savedInstanceState: Bundle?)
    fun onSaveInstanceState(outState: Bundle)
    fun setTakePhotoOptions(options: TakePhotoOptions)
    fun onEnableCompress(config: CompressConfig, showCompressDialog: Boolean)

    /** Lets the user pick an image; it is cropped into outPutUri (a file: Uri, else a cache file). */
    fun onPickFromGalleryWithCrop(outPutUri: Uri, options: CropOptions)

    /** Lets the user take a photo; it is cropped into outPutUri (a file: Uri, else a cache file). */
    fun onPickFromCaptureWithCrop(outPutUri: Uri, options: CropOptions)

    /** Give it the fragment's results: it finishes a pick or capture and tells the listener. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    interface TakeResultListener {
        fun takeSuccess(result: TResult?)
        fun takeFail(result: TResult?, msg: String?)
        fun takeCancel()
    }
}

/**
 * The gallery through ACTION_GET_CONTENT (image/ *), the camera through ACTION_IMAGE_CAPTURE (its preview bitmap, so
 * no file is shared with the camera app). The image is turned upright (picked ones, when asked), centre-cropped,
 * written as JPEG, then compressed by Compressor into the cache, lower quality until under maxSize. All on the
 * calling thread.
 */
class TakePhotoImpl(private val fragment: Fragment, private val listener: TakePhoto.TakeResultListener) : TakePhoto {
    private var options = TakePhotoOptions.Builder().create()
    private var compressConfig: CompressConfig? = null
    private var cropOptions: CropOptions? = null
    private var outPutUri: Uri? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        savedInstanceState ?: return
        outPutUri = savedInstanceState.getParcelable(KEY_OUTPUT)
        cropOptions = savedInstanceState.getSerializable(KEY_CROP) as CropOptions?
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable(KEY_OUTPUT, outPutUri)
        outState.putSerializable(KEY_CROP, cropOptions)
    }

    override fun setTakePhotoOptions(options: TakePhotoOptions) {
        this.options = options
    }

    override fun onEnableCompress(config: CompressConfig, showCompressDialog: Boolean) {
        compressConfig = config
    }

    override fun onPickFromGalleryWithCrop(outPutUri: Uri, options: CropOptions) =
        start(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), RC_GALLERY, outPutUri, options)

    override fun onPickFromCaptureWithCrop(outPutUri: Uri, options: CropOptions) =
        start(Intent(MediaStore.ACTION_IMAGE_CAPTURE), RC_CAPTURE, outPutUri, options)

    private fun start(intent: Intent, requestCode: Int, outPutUri: Uri, options: CropOptions) {
        this.outPutUri = outPutUri
        cropOptions = options
        try {
            fragment.startActivityForResult(intent, requestCode)
        } catch (e: ActivityNotFoundException) {
            listener.takeFail(TResult.of(null), "No app can provide the photo")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != RC_GALLERY && requestCode != RC_CAPTURE) return
        if (resultCode != Activity.RESULT_OK) return listener.takeCancel()
        try {
            val bitmap = if (requestCode == RC_GALLERY) data?.data?.let { decode(it) }
            else data?.extras?.get("data") as Bitmap?
            bitmap ?: return listener.takeFail(TResult.of(null), "No photo was returned")
            val original = outputFile()
            FileOutputStream(original).use { crop(bitmap).compress(Bitmap.CompressFormat.JPEG, 95, it) }
            listener.takeSuccess(TResult.of(TImage(original.path, compress(original))))
        } catch (e: IOException) {
            listener.takeFail(TResult.of(null), e.toString())
        } catch (e: SecurityException) {
            listener.takeFail(TResult.of(null), e.toString())
        }
    }

    private fun outputFile(): File {
        val uri = outPutUri
        if (uri?.scheme == "file") return File(uri.path!!).also { it.parentFile?.mkdirs() }
        return File(fragment.requireContext().cacheDir, "takephoto_${System.currentTimeMillis()}.jpg")
    }

    /** The image, sampled down to about 2048 px a side at most, upright when the options ask for it. */
    private fun decode(uri: Uri): Bitmap? {
        val resolver = fragment.requireContext().contentResolver
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        resolver.openInputStream(uri).use { BitmapFactory.decodeStream(it, null, bounds) }
        var sample = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / sample > 2048) sample *= 2
        val bitmap = resolver.openInputStream(uri).use {
            BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = sample })
        }
        if (bitmap == null || !options.isCorrectImage || Build.VERSION.SDK_INT < 24) return bitmap
        val degrees = when (resolver.openInputStream(uri)!!.use { ExifInterface(it) }
            .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90f
            ExifInterface.ORIENTATION_ROTATE_180 -> 180f
            ExifInterface.ORIENTATION_ROTATE_270 -> 270f
            else -> return bitmap
        }
        val matrix = Matrix().apply { postRotate(degrees) }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    /** The largest centred part with the crop options' aspect ratio. */
    private fun crop(bitmap: Bitmap): Bitmap {
        val ax = cropOptions?.aspectX ?: 0
        val ay = cropOptions?.aspectY ?: 0
        if (ax <= 0 || ay <= 0) return bitmap
        val w = minOf(bitmap.width, bitmap.height * ax / ay)
        val h = minOf(bitmap.height, w * ay / ax)
        if (w <= 0 || h <= 0) return bitmap
        return Bitmap.createBitmap(bitmap, (bitmap.width - w) / 2, (bitmap.height - h) / 2, w, h)
    }

    /** The compressed copy's path, or null when compression is off. */
    private fun compress(original: File): String? {
        val config = compressConfig ?: return null
        val compressor = Compressor(fragment.requireContext()).setCompressFormat(Bitmap.CompressFormat.JPEG)
            .setDestinationDirectoryPath(File(fragment.requireContext().cacheDir, "takephoto").path)
        if (config.maxPixel > 0) compressor.setMaxWidth(config.maxPixel).setMaxHeight(config.maxPixel)
        var quality = 90
        var compressed: File
        do {
            compressed = compressor.setQuality(quality).compressToFile(original, "compressed_" + original.name)
            quality -= 10
        } while (config.maxSize > 0 && compressed.length() > config.maxSize && quality > 0)
        return compressed.path
    }

    private companion object {
        const val RC_GALLERY = 1001
        const val RC_CAPTURE = 1002
        const val KEY_OUTPUT = "takephoto_output"
        const val KEY_CROP = "takephoto_crop"
    }
}
