/*
 * Single event kind, which UIPushEvent passes to BaseEvent.
 */
package com.dalbero.brush.base.rx.rxbus

enum class BaseEventType {
    UI_EVENT
}
