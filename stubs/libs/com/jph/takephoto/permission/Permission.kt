// Stand-in for TakePhoto's com.jph.takephoto.permission classes: a permission check before each TakePhoto call.
@file:Suppress("UNUSED_PARAMETER")
package com.jph.takephoto.permission

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.jph.takephoto.app.TakePhoto
import com.jph.takephoto.model.InvokeParam
import com.jph.takephoto.model.TContextWrap
import com.jph.takephoto.model.TResult
import java.lang.reflect.InvocationHandler
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.lang.reflect.Proxy

interface InvokeListener {
    /** WAIT (permissions were requested) or DENIED holds the call back; anything else lets it run. */
    fun invoke(invokeParam: InvokeParam?): PermissionManager.TPermissionType
}

/** onPickFromCapture* needs CAMERA and WRITE_EXTERNAL_STORAGE, onPickFromGallery* the latter, other calls none. */
object PermissionManager {
    enum class TPermissionType { GRANTED, DENIED, WAIT, NOT_NEED }

    internal const val REQUEST_CODE = 2000

    /** GRANTED or NOT_NEED when the call may run; otherwise asks the fragment for what is missing: WAIT. */
    @JvmStatic
    fun checkPermission(contextWrap: TContextWrap, method: Method): TPermissionType {
        val needed = when {
            method.name.startsWith("onPickFromCapture") ->
                listOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            method.name.startsWith("onPickFromGallery") -> listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            else -> return TPermissionType.NOT_NEED
        }
        val fragment = contextWrap.fragment
        val missing = needed.filter {
            ContextCompat.checkSelfPermission(fragment.requireContext(), it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) return TPermissionType.GRANTED
        fragment.requestPermissions(missing.toTypedArray(), REQUEST_CODE)
        return TPermissionType.WAIT
    }

    /** GRANTED or DENIED for checkPermission's request, NOT_NEED for any other. */
    @JvmStatic
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) = when {
        requestCode != REQUEST_CODE -> TPermissionType.NOT_NEED
        grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED } -> TPermissionType.GRANTED
        else -> TPermissionType.DENIED
    }

    /** GRANTED runs the held call again, DENIED reports takeFail, anything else does nothing. */
    @JvmStatic
    fun handlePermissionsResult(
        activity: Activity?, type: TPermissionType, invokeParam: InvokeParam?, listener: TakePhoto.TakeResultListener
    ) {
        if (invokeParam == null) return
        if (type == TPermissionType.GRANTED) {
            try {
                invokeParam.method.invoke(invokeParam.proxy, *(invokeParam.args ?: emptyArray()))
            } catch (e: ReflectiveOperationException) {
                listener.takeFail(TResult.of(null), (e.cause ?: e).toString())
            }
        } else if (type == TPermissionType.DENIED) {
            listener.takeFail(TResult.of(null), "Permission denied")
        }
    }
}

class TakePhotoInvocationHandler private constructor(private val listener: InvokeListener) : InvocationHandler {
    private lateinit var target: TakePhoto

    /** A TakePhoto whose calls are first put to the listener. */
    fun bind(target: TakePhoto): Any {
        this.target = target
        return Proxy.newProxyInstance(target.javaClass.classLoader, arrayOf(TakePhoto::class.java), this)
    }

    override fun invoke(proxy: Any, method: Method, args: Array<out Any?>?): Any? {
        if (method.declaringClass != Any::class.java) {
            val type = listener.invoke(InvokeParam(proxy, method, args))
            if (type == PermissionManager.TPermissionType.WAIT || type == PermissionManager.TPermissionType.DENIED) return null
        }
        try {
            return method.invoke(target, *(args ?: emptyArray()))
        } catch (e: InvocationTargetException) {
            throw e.targetException
        }
    }

    companion object {
        @JvmStatic
        fun of(listener: InvokeListener) = TakePhotoInvocationHandler(listener)
    }
}
