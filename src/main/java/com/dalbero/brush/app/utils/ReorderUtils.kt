package com.dalbero.brush.app.utils

import com.dalbero.brush.app.data.protocol.ProfileOrder
import com.dalbero.brush.app.data.protocol.ProfileSensorWeekData
import com.dalbero.brush.provider.sp.SharedPreferencesHelper
import com.google.gson.Gson

/**
 * The user's order of the profiles on the home screen, kept as JSON in SharedPreferencesHelper.profileOrderList.
 */
object ReorderUtils {

    /**
     * Null when no order was ever saved.
     */
    fun loadOrderList(): List<ProfileOrder>? {
        val json = SharedPreferencesHelper.profileOrderList
        if (json.isEmpty()) return null
        return Gson().fromJson(json, Array<ProfileOrder>::class.java).toList()
    }

    /**
     * Saves each row's profile id with its index.
     */
    fun setOrderList(list: List<ProfileSensorWeekData>) {
        SharedPreferencesHelper.profileOrderList =
            Gson().toJson(list.map { ProfileOrder(it.profileData.profileId, it.index) })
    }
}
