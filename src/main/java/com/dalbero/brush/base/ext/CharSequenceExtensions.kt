package com.dalbero.brush.base.ext

private val NON_DIGITS = "[^\\d]".toRegex()

/**
 * Removes every character that is not a digit.
 */
fun CharSequence.filterDigits(): String {
    return NON_DIGITS.replace(this, "")
}

/**
 * Receives a phone number and returns it in the format of 123-456-7890.
 * Non-digit characters are removed first; numbers with fewer than 3 digits
 * are returned as digits only, without dashes.
 *
 * @param phone to format
 *
 * @return formatted.
 */
fun formatPhone(phone: String): String {
    // Filter out any unwanted characters
    val unformattedPhone = phone.filterDigits()
    // With fewer than three digits there is no first group to split off, so no dash is added.
    if (unformattedPhone.length < 3) {
        return unformattedPhone
    }
    var result = unformattedPhone.substring(0, 3) + '-'
    // With fewer than seven digits only one dash is used, e.g. "12345" becomes "123-45".
    if (unformattedPhone.length < 7) {
        result += unformattedPhone.substring(3)
    } else {
        result += unformattedPhone.substring(3, 7)
        if (unformattedPhone.length > 7) {
            result += '-'
            result += unformattedPhone.substring(7)
        }
    }
    return result
}
