/*
 * Holds one profile's week of brushing, including its goal, whether the goal was met, the
 * activities and vacations, and flattens it into an Android Parcel.
 */
package com.dalbero.brush.base.data.protocol

import android.os.Parcel
import android.os.Parcelable

data class WeekActivityData(
    var profileId: String = "",
    var weekIndex: Int = 0,
    var weekStartTime: String = "",
    var weekEndTime: String = "",
    var goal: ProfileGoal? = null,
    var meetGoal: Boolean = false,
    var activityList: MutableList<BrushActivity>? = null,
    var vacations: String? = null
) : Parcelable {
    /**
     * Reads the fields in the order writeToParcel writes them; changing the order on either side
     * breaks the round trip.
     */
    constructor(source: Parcel) : this(
        source.readString()!!,
        source.readInt(),
        source.readString()!!,
        source.readString()!!,
        source.readParcelable<ProfileGoal>(ProfileGoal::class.java.classLoader),
        1 == source.readInt(),
        source.createTypedArrayList(BrushActivity.CREATOR),
        source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(profileId)
        writeInt(weekIndex)
        writeString(weekStartTime)
        writeString(weekEndTime)
        writeParcelable(goal, 0)
        // The Boolean is stored as 1 or 0, and the reader treats only 1 as true.
        writeInt((if (meetGoal) 1 else 0))
        // A null list is written as a marker, so createTypedArrayList gives null back rather than
        // an empty list.
        writeTypedList(activityList)
        writeString(vacations)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WeekActivityData> = object : Parcelable.Creator<WeekActivityData> {
            override fun createFromParcel(source: Parcel): WeekActivityData = WeekActivityData(source)
            override fun newArray(size: Int): Array<WeekActivityData?> = arrayOfNulls(size)
        }
    }
}
