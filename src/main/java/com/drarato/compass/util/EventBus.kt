/*
 * Process-wide publish/subscribe channel: each object passed to publish goes through one
 * PublishSubject to every current subscriber of getObservable, and subscribers that attach later
 * see only later events.
 */
package com.drarato.compass.util

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject

class EventBus private constructor() {

    private val objectPublishSubject: PublishSubject<Any>

    init {
        objectPublishSubject = PublishSubject.create()
    }

    fun publish(`object`: Any) {
        objectPublishSubject.onNext(`object`)
    }

    fun getObservable(): Observable<Any> {
        return objectPublishSubject
    }

    companion object {
        private val instance = EventBus()
        fun getInstance(): EventBus {
            return instance
        }
    }
}
