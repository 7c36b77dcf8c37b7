package com.dalbero.brush.app.utils

/**
 * Called on the main thread while the update apk downloads.
 */
interface DownloadListener {
    fun onDownloadStart()

    /**
     * Percent done, 0 to 100.
     */
    fun onDownloadProgress(progress: Int)

    /**
     * path is the downloaded apk.
     */
    fun onDownloadFinish(path: String?)

    fun onDownloadFail(errorInfo: String?)
}
