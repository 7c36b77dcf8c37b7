/*
 * Kinds of sign-up event, of which SIGN_UP_DEFAULT is the only one.
 */
package com.dalbero.brush.base.rx.rxbus

enum class SignUpEventType {
    SIGN_UP_DEFAULT
}
