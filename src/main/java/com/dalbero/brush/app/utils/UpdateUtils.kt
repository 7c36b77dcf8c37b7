/*
 * Checks the server for a newer build and downloads it. checkUpdate reads the version code of the
 * first published element and calls the listener on the main thread only when that code is higher
 * than the installed one. downloadApk streams the response body to a file on an IO thread and
 * posts progress to the main thread. It then reports either the file path or the failure message.
 */
package com.dalbero.brush.app.utils

import android.annotation.SuppressLint
import android.os.Environment
import com.dalbero.brush.BuildConfig
import com.dalbero.brush.app.data.repository.AppRepository
import com.dalbero.brush.base.common.BaseApplication
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import timber.log.Timber

/**
 * App update: compares the published version code with this app's, and downloads the published apk.
 */
object UpdateUtils {

    @SuppressLint("CheckResult")
    fun checkUpdate(listener: UpdateListener) {
        AppRepository().checkVersion()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // No elements, or a first element without a code, gives 0, which never passes the
                // check below because Android version codes are positive.
                val version = it.elements.firstOrNull()?.versionCode ?: 0
                Timber.d("checkUpdate: published $version, installed ${BuildConfig.VERSION_CODE}")
                if (version > BuildConfig.VERSION_CODE) listener.onNewUpdate(version)
            }, { Timber.e("checkUpdate: $it") })
    }

    /**
     * Writes the apk to the app's external download folder, reporting progress by whole percents.
     */
    @SuppressLint("CheckResult")
    fun downloadApk(listener: DownloadListener, version: Int) {
        listener.onDownloadStart()
        val dir = BaseApplication.context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
        val file = File(dir, "brush-$version.apk")
        AppRepository().downloadUpdate()
            .subscribeOn(Schedulers.io())
            .map { body ->
                val total = body.contentLength()
                var done = 0L
                // Starts at -1 so the first chunk always reports progress, even when that progress
                // is 0%.
                var percent = -1
                body.byteStream().use { input ->
                    file.outputStream().use { output ->
                        val buffer = ByteArray(8192)
                        var read = input.read(buffer)
                        while (read != -1) {
                            output.write(buffer, 0, read)
                            done += read
                            // Example: 4,096 of 10,000 bytes gives 40. An unknown length (-1)
                            // keeps reporting 0 until the end.
                            val now = if (total > 0) (done * 100 / total).toInt() else 0
                            // Posting only when the value changes keeps main-thread work to about
                            // 101 calls, however many chunks arrive.
                            if (now != percent) {
                                percent = now
                                AndroidSchedulers.mainThread().scheduleDirect { listener.onDownloadProgress(now) }
                            }
                            read = input.read(buffer)
                        }
                    }
                }
                // Emitted only after both streams have closed, so the file is complete by the time
                // onDownloadFinish receives the path.
                file.absolutePath
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ listener.onDownloadFinish(it) }, { listener.onDownloadFail(it.message) })
    }
}
