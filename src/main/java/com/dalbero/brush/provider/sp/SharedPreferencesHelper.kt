/*
 * Reads and writes account values in AppPrefsUtils through typed properties, each bound to one
 * ProviderConstant key. Every getter reads storage on each access and every setter writes straight
 * through, with no copy held here. clear hands off to AppPrefsUtils.clear, and UserService.signOut
 * calls it to drop the stored session.
 */
package com.dalbero.brush.provider.sp

import com.dalbero.brush.base.utils.AppPrefsUtils
import com.dalbero.brush.provider.common.ProviderConstant

object SharedPreferencesHelper {

    /**
     * User account
     */
    fun setUserEmail(email: String) = AppPrefsUtils.putString(ProviderConstant.SP_KEY_USER_EMAIL, email)

    /**
     * Getter and setter share one key, so a value that is set is what the next read returns.
     */
    var userPhoneNumber: String
        get() = AppPrefsUtils.getString(ProviderConstant.SP_KEY_USER_PHONE_NUMBER)
        set(value)  = AppPrefsUtils.putString(ProviderConstant.SP_KEY_USER_PHONE_NUMBER, value)

    var userId: String
        get() = AppPrefsUtils.getString(ProviderConstant.SP_KEY_USER_ID)
        set(value)  = AppPrefsUtils.putString(ProviderConstant.SP_KEY_USER_ID, value)

    var userIdToken: String
        get() = AppPrefsUtils.getString(ProviderConstant.SP_KEY_USER_ID_TOKEN)
        set(value)  = AppPrefsUtils.putString(ProviderConstant.SP_KEY_USER_ID_TOKEN, value)

    var userRefreshToken: String
        get() = AppPrefsUtils.getString(ProviderConstant.SP_KEY_USER_REFRESH_TOKEN)
        set(value)  = AppPrefsUtils.putString(ProviderConstant.SP_KEY_USER_REFRESH_TOKEN, value)

    var isNeedConfirm: Boolean
        get() = AppPrefsUtils.getBoolean(ProviderConstant.SP_KEY_USER_NEED_CONFIRM_SIGN_UP)
        set(value)  = AppPrefsUtils.putBoolean(ProviderConstant.SP_KEY_USER_NEED_CONFIRM_SIGN_UP, value)

    /**
     * Held as a single string, so any list encoding is chosen by the callers that write and parse
     * it.
     */
    var profileOrderList: String
        get() = AppPrefsUtils.getString(ProviderConstant.SP_KEY_USER_PROFILE_ORDER_LIST)
        set(value)  = AppPrefsUtils.putString(ProviderConstant.SP_KEY_USER_PROFILE_ORDER_LIST, value)

    var updateTimeStamp: Long
        get() = AppPrefsUtils.getLong(ProviderConstant.SP_KEY_UPDATE_TIMESTAMP)
        set(value)  = AppPrefsUtils.putLong(ProviderConstant.SP_KEY_UPDATE_TIMESTAMP, value)

    /**
     * Lets callers tell whether a timestamp was ever stored, which reading updateTimeStamp alone
     * does not show.
     */
    fun isUpdateTimeStampExist(): Boolean = AppPrefsUtils.contains(ProviderConstant.SP_KEY_UPDATE_TIMESTAMP)

    fun clear(){
        AppPrefsUtils.clear()
    }

}
