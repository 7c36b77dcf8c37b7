package com.dalbero.brush.base.rx.rxbus

enum class SignInEventType {
    /**
     * The sign-in has expired: sign in again.
     */
    SIGN_IN_REDO
}
