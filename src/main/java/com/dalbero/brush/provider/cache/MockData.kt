/*
 * Seeds GlobalCache with a one-entry hub list and a one-entry sensor list, each entry holding a
 * fixed id and replacing whatever list was cached before.
 */
package com.dalbero.brush.provider.cache

import com.dalbero.brush.base.data.protocol.HubData
import com.dalbero.brush.base.data.protocol.SensorData

object MockData{

    fun initMockHubData(){
        GlobalCache.setCacheHubList(
            mutableListOf(
                HubData().apply {
                    id = "246F28D30032"
                }
            )
        )
    }

    fun initMockSensorData(){
        GlobalCache.setCacheSensorList(
            mutableListOf(
                SensorData().apply {
                    id = "C544CE9C3C7E"
                }
            )
        )
    }

}
