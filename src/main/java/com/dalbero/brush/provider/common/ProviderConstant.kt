/*
 * Key names under which SharedPreferencesHelper stores account details, tokens, the sign-up
 * confirmation flag, profile order and the update timestamp.
 */
package com.dalbero.brush.provider.common

object ProviderConstant {

    const val SP_KEY_USER_ID = "user_id"
    const val SP_KEY_USER_EMAIL = "user_email"
    const val SP_KEY_USER_PHONE_NUMBER = "user_phone_number"
    const val SP_KEY_USER_ID_TOKEN = "id_token"
    const val SP_KEY_USER_REFRESH_TOKEN = "refresh_token"
    const val SP_KEY_USER_NEED_CONFIRM_SIGN_UP = "is_need_confirm_sign_up"

    const val SP_KEY_UPDATE_TIMESTAMP = "update_timestamp"

    const val SP_KEY_USER_PROFILE_ORDER_LIST = "profile_order_list"
}
