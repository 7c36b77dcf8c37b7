package com.dalbero.brush.base.rx.rxbus

/**
 * Base of the events sent through RxBus.
 */
open class BaseEvent(val eventType: BaseEventType)
