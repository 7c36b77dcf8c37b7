// Stand-in for TakePhoto's com.jph.takephoto.model classes: options, results, the fragment wrapper, a held call.
package com.jph.takephoto.model

import androidx.fragment.app.Fragment
import java.io.Serializable
import java.lang.reflect.Method

/** The aspect ratio a photo is centre-cropped to (0:0 keeps its shape); cropping is always done in the app here. */
class CropOptions private constructor() : Serializable {
    var aspectX = 0
        internal set
    var aspectY = 0
        internal set
    var isWithOwnCrop = false
        internal set

    class Builder {
        private val options = CropOptions()
        fun setAspectX(aspectX: Int) = apply { options.aspectX = aspectX }
        fun setAspectY(aspectY: Int) = apply { options.aspectY = aspectY }
        fun setWithOwnCrop(withOwnCrop: Boolean) = apply { options.isWithOwnCrop = withOwnCrop }
        fun create() = options
    }
}

/** correctImage: turn a picked photo upright from its EXIF orientation. */
class TakePhotoOptions private constructor() {
    var isCorrectImage = false
        internal set

    class Builder {
        private val options = TakePhotoOptions()
        fun setCorrectImage(correctImage: Boolean) = apply { options.isCorrectImage = correctImage }
        fun create() = options
    }
}

/** originalPath: the cropped (and upright) photo; compressPath: its compressed copy, null when compression is off. */
class TImage(val originalPath: String?, val compressPath: String?)

/** image is null when the take failed. */
class TResult private constructor(val image: TImage?) {
    companion object {
        @JvmStatic
        fun of(image: TImage?) = TResult(image)
    }
}

class TContextWrap private constructor(val fragment: Fragment) {
    companion object {
        @JvmStatic
        fun of(fragment: Fragment) = TContextWrap(fragment)
    }
}

/** A call made on the TakePhoto proxy, held until its permissions are granted. */
class InvokeParam(val proxy: Any, val method: Method, val args: Array<out Any?>?)
