/*
 * Holds a user's profile, scores, tips and notification settings, and flattens them into an
 * Android Parcel so they can be passed between components. writeToParcel writes the fields one by
 * one, and the Parcel constructor, reached through CREATOR, reads them back in exactly the same
 * order. Any field added, removed or reordered must change both sides together, or later values
 * will be read into the wrong fields.
 */
package com.dalbero.brush.base.data.protocol

import android.os.Parcel
import android.os.Parcelable

data class ProfileData(
    var profileId: String = "",
    var profileImageUrl: String = "",
    var firstName: String = "",
    var lastName: String = "",
    var sex: Sex = Sex.UNKNOWN,
    var age: Int = 0,
    var year: Int = 0,
    var month: Int = 0,
    var day: Int = 0,
    var toothBrushType: ToothBrushType = ToothBrushType.UNKNOWN,
    var leftHanded: Boolean = false,
    var rankScore: Double? = null,
    var consistencyScore: Double = 0.0,
    var countScore: Double = 0.0,
    var techniqueScore: Double = 0.0,
    var efficiencyScore: Double = 0.0,
    var quadrantScore: Double = 0.0,
    var durationScore: Double = 0.0,
    var lastActivityTime: String = "",
    var tips: List<ProfileTips>? = null,
    var isTurnOnNotification: Boolean = false,
    var isTurnOnEmail: Boolean = false,
    var isTurnOnIdle: Boolean  = false,
    var isTurnOnConsumption: Boolean = false,
    var amNotification: Int? = null,
    var pmNotification: Int? = null,
    var buzzerTimer: Int? = null,
    var createdTime: String = ""
)
    : Parcelable {
    /**
     * Rebuilds an instance from a Parcel filled by writeToParcel, reading positionally in the same
     * sequence; the !! on each string throws if a null string was written in that slot.
     */
    constructor(source: Parcel) : this(
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        Sex.values()[source.readInt()],
        source.readInt(),
        source.readInt(),
        source.readInt(),
        source.readInt(),
        ToothBrushType.values()[source.readInt()],
        1 == source.readInt(),
        source.readValue(Double::class.java.classLoader) as Double?,
        source.readDouble(),
        source.readDouble(),
        source.readDouble(),
        source.readDouble(),
        source.readDouble(),
        source.readDouble(),
        source.readString()!!,
        source.createTypedArrayList(ProfileTips.CREATOR),
        1 == source.readInt(),
        1 == source.readInt(),
        1 == source.readInt(),
        1 == source.readInt(),
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readString()!!
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(profileId)
        writeString(profileImageUrl)
        writeString(firstName)
        writeString(lastName)
        // Enums travel as their ordinal and are restored by index into values(), so reordering Sex
        // or ToothBrushType constants changes the meaning of previously written data.
        writeInt(sex.ordinal)
        writeInt(age)
        writeInt(year)
        writeInt(month)
        writeInt(day)
        writeInt(toothBrushType.ordinal)
        // Booleans are sent as 1 or 0 and read back with 1 == readInt(), so true becomes 1 and
        // then true again.
        writeInt((if (leftHanded) 1 else 0))
        // writeValue tags the value's type, so a null rankScore round-trips as null rather than
        // 0.0.
        writeValue(rankScore)
        writeDouble(consistencyScore)
        writeDouble(countScore)
        writeDouble(techniqueScore)
        writeDouble(efficiencyScore)
        writeDouble(quadrantScore)
        writeDouble(durationScore)
        writeString(lastActivityTime)
        // A null tips list reads back as null through createTypedArrayList.
        writeTypedList(tips)
        writeInt((if (isTurnOnNotification) 1 else 0))
        writeInt((if (isTurnOnEmail) 1 else 0))
        writeInt((if (isTurnOnIdle) 1 else 0))
        writeInt((if (isTurnOnConsumption) 1 else 0))
        writeValue(amNotification)
        writeValue(pmNotification)
        writeValue(buzzerTimer)
        writeString(createdTime)
    }

    companion object {
        /**
         * Exposes CREATOR as a static Java field, which the Parcelable framework looks up by name.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ProfileData> = object : Parcelable.Creator<ProfileData> {
            override fun createFromParcel(source: Parcel): ProfileData =
                ProfileData(source)

            override fun newArray(size: Int): Array<ProfileData?> = arrayOfNulls(size)
        }
    }
}
