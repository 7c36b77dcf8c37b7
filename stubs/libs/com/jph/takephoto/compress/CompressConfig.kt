// Stand-in for TakePhoto's com.jph.takephoto.compress.CompressConfig: how small a taken photo is made.
package com.jph.takephoto.compress

/** maxSize: the largest file aimed at, in bytes; maxPixel: the longest side, in pixels (0: Compressor's default). */
class CompressConfig private constructor() {
    var maxSize = 100 * 1024
        internal set
    var maxPixel = 1200
        internal set

    class Builder {
        private val config = CompressConfig()
        fun setMaxSize(maxSize: Int) = apply { config.maxSize = maxSize }
        fun setMaxPixel(maxPixel: Int) = apply { config.maxPixel = maxPixel }
        fun create() = config
    }
}
