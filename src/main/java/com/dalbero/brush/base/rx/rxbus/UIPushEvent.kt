/*
 * Carries a push's type through RxBus to the screens; RxBus.postRxEvent(PushType) always leaves
 * parameter at its empty-string default.
 */
package com.dalbero.brush.base.rx.rxbus

/**
 * Screens receive it through RxBus.register(UIPushEvent::class.java), on the main thread.
 */
data class UIPushEvent(var pushType: PushType, var parameter :Any? = ""): BaseEvent(BaseEventType.UI_EVENT)
