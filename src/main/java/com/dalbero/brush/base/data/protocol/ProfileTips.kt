/*
 * Parcels a tip by hand. writeToParcel writes title, content and extra in that order, and the
 * Parcel constructor, reached through CREATOR, reads them back in the same order.
 */
package com.dalbero.brush.base.data.protocol

import android.os.Parcel
import android.os.Parcelable

/**
 * A brushing tip of a profile. extra is the third part of a "title|content|extra" tip from the server.
 */
data class ProfileTips(
    var title: String = "",
    var content: String = "",
    var extra: String = ""
) : Parcelable {
    /**
     * The !! throws if a string was written as null, which the non-null fields rule out.
     */
    constructor(source: Parcel) : this(
        source.readString()!!,
        source.readString()!!,
        source.readString()!!
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(title)
        writeString(content)
        writeString(extra)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProfileTips> = object : Parcelable.Creator<ProfileTips> {
            override fun createFromParcel(source: Parcel): ProfileTips = ProfileTips(source)
            override fun newArray(size: Int): Array<ProfileTips?> = arrayOfNulls(size)
        }
    }
}
