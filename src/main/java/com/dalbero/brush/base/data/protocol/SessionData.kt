/*
 * Holds one session's device id, creation time and counters, and flattens them into an Android
 * Parcel so they can pass between components.
 */
package com.dalbero.brush.base.data.protocol

import android.os.Parcel
import android.os.Parcelable

data class SessionData (var deviceId: String = "",
                        var createdTime: String = "",
                        var activityCounter: Int = 0,
                        var productDepletingServingCount:Int = 0) :
    Parcelable {
    /**
     * Reads the fields in the same order writeToParcel writes them; a null string in the parcel
     * makes the !! throw.
     */
    constructor(source: Parcel) : this(
        source.readString()!!,
        source.readString()!!,
        source.readInt(),
        source.readInt()
    )

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(deviceId)
        writeString(createdTime)
        writeInt(activityCounter)
        writeInt(productDepletingServingCount)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SessionData> = object : Parcelable.Creator<SessionData> {
            override fun createFromParcel(source: Parcel): SessionData = SessionData(source)
            override fun newArray(size: Int): Array<SessionData?> = arrayOfNulls(size)
        }
    }
}
