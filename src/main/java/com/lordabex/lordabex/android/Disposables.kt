package com.lordabex.lordabex.android

import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Adds the subscription to the bag, so disposing the bag ends it.
 */
fun Disposable.disposedWith(bag: CompositeDisposable) {
    bag.add(this)
}

@JvmName("disposedWithBag")
fun disposedWith(disposable: Disposable, bag: CompositeDisposable) = disposable.disposedWith(bag)
