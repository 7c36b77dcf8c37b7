/*
 * matches() must cover the whole string, so empty input, digits, spaces or accented letters all
 * return false.
 */
package com.dalbero.brush.base.utils

import java.util.regex.Pattern

import timber.log.Timber

object ValidationUtils {

    fun isAllLetters(text: String): Boolean {
        val regex = "[a-zA-Z]+"
        val pattern = Pattern.compile(regex)
        val matcher = pattern.matcher(text)

        val result = matcher.matches()

        Timber.d("isAllLetters: $result")

        return result
    }


}
