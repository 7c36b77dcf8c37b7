/*
 * Intent extra keys for passing a user's email, password, shipping address, phone number and
 * resend-code flag between Android components.
 */
package com.dalbero.brush.user.common

object UserConstant {

    const val INTENT_USER_EMAIL = "user_email"
    const val INTENT_USER_PASSWORD = "user_password"
    const val INTENT_USER_EXTRA_SHIPPING_ADDRESS = "user_shipping_address"
    const val INTENT_USER_EXTRA_PHONE = "phone"
    const val INTENT_USER_IS_NEED_RESEND_CODE = "is_need_resend"
}
