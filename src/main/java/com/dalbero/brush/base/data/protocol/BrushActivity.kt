/*
 * Holds one brushing-activity record with mutable fields and lets Android pass it between
 * components through a Parcel. writeToParcel writes the fields in a fixed order. The Parcel
 * constructor reads them back in that same order. CREATOR is the hook the framework uses to
 * rebuild single instances and arrays from that stream.
 */
package com.dalbero.brush.base.data.protocol

import android.os.Parcel
import android.os.Parcelable

data class BrushActivity(
    var duration : Int = 0,
    var createTime: String = "",
    var isDay : Boolean = true,
    var isLastDayPm: Boolean = false,
    var start : Int = 0,
    var end : Int = 0,
    var logDuration : Int = 0,
    var circular: Double = 0.0,
    var horizontal: Double = 0.0,
    var vertical: Double = 0.0,
    var consistencyScore: Double = 0.0,
    var inUpLeft: Double = 0.0,
    var outUpLeft: Double = 0.0,
    var inUpRight: Double = 0.0,
    var outUpRight: Double = 0.0,
    var inBottomLeft: Double = 0.0,
    var outBottomLeft: Double = 0.0,
    var inBottomRight: Double = 0.0,
    var outBottomRight: Double = 0.0,
    var quadrantColor: String = "",
    var profileId: String = "",
    var deviceId: String = ""
) : Parcelable {
    /**
     * Reads must follow the exact order of writeToParcel, since reordering or adding a field on
     * one side shifts every later value. The !! on strings throws if a null string is read, which
     * writeToParcel does not produce because all three strings are non-null properties.
     */
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readString()!!,
        1 == source.readInt(),
        1 == source.readInt(),
        source.readInt(),
        source.readInt(),
        source.readInt(),
        source.readDouble(),
        source.readDouble(),
        source.readDouble(),
        source.readDouble(),
        source.readDouble(),
        source.readDouble(),
        source.readDouble(),
        source.readDouble(),
        source.readDouble(),
        source.readDouble(),
        source.readDouble(),
        source.readDouble(),
        source.readString()!!,
        source.readString()!!,
        source.readString()!!
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(duration)
        dest.writeString(createTime)
        // Booleans travel as ints, and the reader treats only 1 as true, so isDay = true writes 1
        // and reads back true.
        dest.writeInt((if (isDay) 1 else 0))
        dest.writeInt((if (isLastDayPm) 1 else 0))
        dest.writeInt(start)
        dest.writeInt(end)
        dest.writeInt(logDuration)
        dest.writeDouble(circular)
        dest.writeDouble(horizontal)
        dest.writeDouble(vertical)
        dest.writeDouble(consistencyScore)
        dest.writeDouble(inUpLeft)
        dest.writeDouble(outUpLeft)
        dest.writeDouble(inUpRight)
        dest.writeDouble(outUpRight)
        dest.writeDouble(inBottomLeft)
        dest.writeDouble(outBottomLeft)
        dest.writeDouble(inBottomRight)
        dest.writeDouble(outBottomRight)
        dest.writeString(quadrantColor)
        dest.writeString(profileId)
        dest.writeString(deviceId)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BrushActivity> = object : Parcelable.Creator<BrushActivity> {
            override fun createFromParcel(source: Parcel): BrushActivity = BrushActivity(source)
            // Slots start as null until the caller fills them.
            override fun newArray(size: Int): Array<BrushActivity?> = arrayOfNulls(size)
        }
    }
}
