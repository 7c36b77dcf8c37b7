/*
 * Build-flavor and locale checks. isZh compares only the language code, so any Chinese region
 * matches.
 */
package com.dalbero.brush.base.utils

import com.dalbero.brush.base.BuildConfig
import java.util.Locale

object CommonUtils {

    /**
     * The China flavors (cnProd, cnDev).
     */
    fun isCnFlavor(): Boolean = BuildConfig.FLAVOR.startsWith("cn")

    fun isZh(): Boolean = Locale.getDefault().language == "zh"
}
