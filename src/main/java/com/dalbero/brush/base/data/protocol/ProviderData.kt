package com.dalbero.brush.base.data.protocol

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * A dentist (provider); unknown fields are empty.
 */
@Parcelize
data class ProviderData(
    var providerId: String = "",
    var providerName: String = "",
    var providerLastName: String = "",
    var providerTitle: String = "",
    var providerEmail: String = "",
    var providerPhone: String = "",
    var providerDescription: String = "",
    var providerCaption: String = "",
    var providerOfficeName: String = "",
    var providerWebsite: String = "",
    var providerAddress1: String = "",
    var providerAddress2: String = "",
    var providerCity: String = "",
    var providerState: String = "",
    var providerZipCode: String = "",
    var providerAvatar: String = ""
) : Parcelable
