/*
 * Converts Celsius to Fahrenheit as 32 + 9C/5; 100 gives 212.0.
 */
package com.dalbero.brush.base.utils

object TempUtils {

    fun convertCtoF(tempC: Int): Double = convertCtoF(tempC.toDouble())

    fun convertCtoF(tempC: Double): Double {
        return 32 + 9 * tempC / 5
    }

}
