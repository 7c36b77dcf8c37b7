/*
 * Keeps process-wide in-memory lists of hubs, sensors, profiles, week activity, sessions,
 * providers and bound providers, each null until its setter runs. Every setter replaces the stored
 * list reference and every getter hands it back as is, so a null result means nothing was set
 * since start or since clearLocalCache. The contains checks look up hub and sensor ids in whatever
 * lists are cached at the time of the call.
 */
package com.dalbero.brush.provider.cache

import com.dalbero.brush.base.data.protocol.HubData
import com.dalbero.brush.base.data.protocol.ProfileData
import com.dalbero.brush.base.data.protocol.ProviderData
import com.dalbero.brush.base.data.protocol.SensorData
import com.dalbero.brush.base.data.protocol.SessionData
import com.dalbero.brush.base.data.protocol.WeekActivityData

object GlobalCache {
    private var hubList: List<HubData>? = null
    private var sensorList: List<SensorData>? = null
    private var profileList: List<ProfileData>? = null
    private var weekActivityList: List<WeekActivityData>? = null
    private var sessionList: List<SessionData>? = null
    private var providerList: List<ProviderData>? = null
    /**
     * Same element type as providerList but kept as a separate list with its own setter, getter
     * and reset.
     */
    private var bindProviderList: List<ProviderData>? = null

    /**
     * After this call, every getter returns null until the matching setter is called again.
     */
    fun clearLocalCache() {
        hubList = null
        sensorList = null
        profileList = null
        weekActivityList = null
        sessionList = null
        providerList = null
        bindProviderList = null
    }

    fun setCacheHubList(hubList: List<HubData>) {
        this.hubList = hubList
    }

    fun getCacheHubList(): List<HubData>? = hubList

    fun setCacheSensorList(sensorList: List<SensorData>) {
        this.sensorList = sensorList
    }

    fun getCacheSensorList(): List<SensorData>? = sensorList

    fun setCacheProfileList(profileList: List<ProfileData>) {
        this.profileList = profileList
    }

    fun getCacheProfileList(): List<ProfileData>? = profileList

    fun setCacheWeekActivityList(weekActivityDataList: List<WeekActivityData>) {
        weekActivityList = weekActivityDataList
    }

    fun getCacheWeekActivityList(): List<WeekActivityData>? = weekActivityList

    fun setCacheSessionList(sessionList: List<SessionData>) {
        this.sessionList = sessionList
    }

    fun getCacheSessionList(): List<SessionData>? = sessionList

    fun setCacheProviderList(providerList: List<ProviderData>) {
        this.providerList = providerList
    }

    fun getCacheProviderList(): List<ProviderData>? = providerList

    fun setCacheBindProviderList(bindProviderList: List<ProviderData>) {
        this.bindProviderList = bindProviderList
    }

    fun getCacheBindProviderList(): List<ProviderData>? = bindProviderList

    /**
     * Returns false both when no hub has this id and when no hub list is cached, so a false result
     * alone does not show that the list was loaded.
     */
    fun containsHub(deviceId: String): Boolean {
        return hubList?.firstOrNull { it.id == deviceId } != null
    }

    /**
     * Same rule as containsHub: with a null sensor list, any id gives false.
     */
    fun containsSensor(deviceId: String): Boolean {
        return sensorList?.firstOrNull { it.id == deviceId } != null
    }
}
