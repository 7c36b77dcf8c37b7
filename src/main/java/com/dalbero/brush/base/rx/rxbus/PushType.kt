/*
 * Push event kinds carried by UIPushEvent; PUSH_DEFAULT is the only one.
 */
package com.dalbero.brush.base.rx.rxbus

enum class PushType {
    PUSH_DEFAULT
}
