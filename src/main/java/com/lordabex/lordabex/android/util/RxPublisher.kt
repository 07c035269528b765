package com.lordabex.lordabex.android.util

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject

/**
 * App-wide event bus: screens post an event name with its data, the app listens by name.
 */
object RxPublisher {
    private val subject = PublishSubject.create<Pair<String, Any>>().toSerialized()

    fun post(event: String, data: Any) = subject.onNext(Pair(event, data))

    fun listen(event: String): Observable<Any> = subject.filter { it.first == event }.map { it.second }
}

/**
 * Event names posted through RxPublisher.
 */
object AppEvent {
    /** Data: Pair(context, page), page one of AppPage. */
    const val enterPage = "enterPage"
}

/**
 * The pages the drawer menu can open.
 */
object AppPage {
    const val main = "main"
    const val product = "product"
    const val preview = "preview"
    const val file = "file"
    const val setting = "setting"
    const val ballistic = "ballistic"
}
