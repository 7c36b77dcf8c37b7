package com.dalbero.brush.base.rx.rxbus

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject

/**
 * 事件总线: each post wraps its type in the matching UI event; subscribers get the events of one class,
 * on the main thread (posts come from BLE and push threads too).
 */
class RxBus private constructor() {

    private val bus = PublishSubject.create<Any>().toSerialized()

    companion object {
        val instance: RxBus by lazy { RxBus() }
    }

    fun <T> register(eventType: Class<T>): Observable<T> =
        bus.ofType(eventType).observeOn(AndroidSchedulers.mainThread())

    fun postRxEvent(refreshUiType: RefreshUiType) = bus.onNext(UIRefreshEvent(refreshUiType))

    fun postRxEvent(pushType: PushType) = bus.onNext(UIPushEvent(pushType))

    fun postRxEvent(signInEventType: SignInEventType) = bus.onNext(UISignInEvent(signInEventType))

    fun postRxEvent(setupHubType: SetupHubType, parameter: Any? = "") =
        bus.onNext(UISetupHubEvent(setupHubType, parameter))
}
