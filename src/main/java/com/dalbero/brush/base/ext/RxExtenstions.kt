/*
 * Subscribes to an observable on the IO scheduler, delivers results on the Android main thread,
 * and ends the stream through the lifecycle provider's binding.
 */
package com.dalbero.brush.base.ext

import com.dalbero.brush.base.rx.BaseSubscriber
import com.trello.rxlifecycle3.LifecycleProvider
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

fun <T> execute(observable: Observable<T>, subscriber: BaseSubscriber<T>, lifecycleProvider: LifecycleProvider<*>) {
    observable.observeOn(AndroidSchedulers.mainThread())
            .compose(lifecycleProvider.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .subscribe(subscriber)
}
