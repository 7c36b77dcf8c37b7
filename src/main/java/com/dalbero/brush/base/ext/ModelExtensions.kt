/*
 * Display helpers for protocol models that turn weekly activity, provider, sensor and tag style
 * data into averages and user-facing strings. They read localized labels through
 * BaseApplication.context, so that context must be set before they run.
 */
package com.dalbero.brush.base.ext

import com.dalbero.brush.base.R
import com.dalbero.brush.base.common.BaseApplication
import com.dalbero.brush.base.data.protocol.ProviderData
import com.dalbero.brush.base.data.protocol.SensorData
import com.dalbero.brush.base.data.protocol.TagStyle
import com.dalbero.brush.base.data.protocol.WeekActivityData
import com.dalbero.brush.base.utils.CommonUtils

/**
 * description: 周平均时长
 */
fun WeekActivityData.getAveDuration(): Int {
    // A null or empty list gives 0. Otherwise the durations are summed in a Long so the total can
    // exceed Int range, then integer-divided: 10, 20 and 25 give 55/3 = 18.
    return if (activityList.isNullOrEmpty()) {
        0
    } else {
        var sum: Long = 0
        activityList?.forEach {
            sum += it.duration.toLong()
        }
        (sum / activityList!!.size).toInt()
    }
}

fun ProviderData.getDisplayName(): String {
    val sb = StringBuilder()
    // Parts are appended with no separator, so last name, name and title run together; if all are
    // empty the result is an empty string.
    if (providerLastName.isNotEmpty()) {
        sb.append(providerLastName)
    }

    if (providerName.isNotEmpty()) {
        sb.append(providerName)
    }

    if (providerTitle.isNotEmpty()) {
        sb.append(providerTitle)
    }
    return sb.toString()
}

fun ProviderData.getDisplayMessage(): String {
    val sb = StringBuilder()
    // Each section that is present ends with a newline, so the result keeps a trailing newline
    // unless every field is empty.
    if (providerCaption.isNotEmpty()) {
        sb.append(providerCaption).append("\n")
    }

    if (providerOfficeName.isNotEmpty()) {
        sb.append(providerOfficeName).append("\n")
    }

    // State, city and zip appear only when the first address line exists. With only state and zip
    // present, that line is the state, a comma, then the zip.
    if (providerAddress1.isNotEmpty()) {
        sb.append(providerAddress1)
        if (providerAddress2.isNotEmpty()) {
            sb.append(", ").append(providerAddress2)
        }
        sb.append("\n")

        val isStateExist = providerState.isNotEmpty()
        val isCityExist = providerCity.isNotEmpty()
        val isZipCodeExist = providerZipCode.isNotEmpty()
        if (isStateExist || isCityExist|| isZipCodeExist) {
            if (isStateExist) {
                sb.append(providerState)
                if (isCityExist || isZipCodeExist) {
                    sb.append(", ")
                }
            }

            if (isCityExist) {
                sb.append(providerCity)
                if (isZipCodeExist) {
                    sb.append(", ")
                }
            }

            if (isZipCodeExist) {
                sb.append(providerZipCode)
            }
            sb.append("\n")
        }
    }

    if (providerWebsite.isNotEmpty()) {
        sb.append(BaseApplication.context.getString(R.string.office_website))
        sb.append(providerWebsite).append("\n")
    }

    if (providerEmail.isNotEmpty()) {
        sb.append(BaseApplication.context.getString(R.string.office_email))
        sb.append(providerEmail).append("\n")
    }

    if (providerPhone.isNotEmpty()) {
        // The raw phone is reformatted in the 123-456-7890 style before it is appended after the
        // label.
        val phone = formatPhone(providerPhone)
        sb.append(BaseApplication.context.getString(R.string.office_phone))
        sb.append(phone).append("\n")
    }
    return sb.toString()
}

fun SensorData.getDisplayName(): String {
    return style.getDisplayName()
}

fun TagStyle.getDisplayName(): String {
    // Returns chineseName when either CommonUtils check is true, and styleName otherwise.
    return if (CommonUtils.isCnFlavor() || CommonUtils.isZh()) {
        chineseName
    } else {
        styleName
    }
}

fun TagStyle.isProStyle(): Boolean {
    // Only PRO0 through PRO4 count as pro styles.
    return when(this) {
        TagStyle.PRO0,
        TagStyle.PRO1,
        TagStyle.PRO2,
        TagStyle.PRO3,
        TagStyle.PRO4 -> {
            true
        }
        else -> false
    }
}

fun SensorData.getBatteryDisplay(): String {
    // Exactly 0.0 shows the default slash and anything above 2.1 shows ok. Everything else,
    // including 2.1 itself and negative values, shows low.
    return if (batteryLevel == 0.0) {
        BaseApplication.context.getString(R.string.default_slash)
    } else if (batteryLevel > 2.1) {
        BaseApplication.context.getString(R.string.battery_ok)
    } else {
        BaseApplication.context.getString(R.string.battery_low)
    }
}
